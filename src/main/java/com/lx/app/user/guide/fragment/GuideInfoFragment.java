/*
 * Fills a guide's profile page from the Guide in the arguments, read under the key "guide". It
 * shows a grid of the member's own photos plus profession, style and age-group labels. initView
 * binds the views and the grid's click handler, then initData reads the member once and turns its
 * stored codes into display text through Dictionary maps. Tapping a photo opens
 * ImageDetailActivity with the whole photo list and the tapped index.
 */
package com.lx.app.user.guide.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.ImageDetailActivity;
import com.lx.app.app.Dictionary;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.user.userinfo.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideInfoFragment extends Fragment {

	private ImageView loadView;
	private AnimationDrawable animationDrawable;
	// 页面元素控件
	private View loadLayout, moreView;
	private GridView gridView;
	private TextView professionTxt,ageTxt,myStyleTxt;

	private Guide guide;
	private Member mem;

	public static GuideInfoFragment newInstance(String content,Guide guide) {
		GuideInfoFragment fragment = new GuideInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable(content, guide);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_info,
				container, false);
		guide = (Guide) getArguments().getSerializable("guide");
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		moreView = view.findViewById(R.id.more_view);
		gridView = (GridView) view.findViewById(R.id.gridview);
		professionTxt  = (TextView) view.findViewById(R.id.profession_txt);
		ageTxt  = (TextView) view.findViewById(R.id.age_txt);
		myStyleTxt = (TextView) view.findViewById(R.id.my_style_txt);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> imageUrls = new ArrayList<String>();
				// Paths are read again from the guide and each gets a fixed server base URL in
				// front, keeping grid order so position points at the same photo.
				List<String> selfPics = guide.getMember().getSelfPicPaths();
                for ( int i = 0; i < selfPics.size(); i++ ) {
					imageUrls.add("http://203.0.113.10:8080/lx" + selfPics.get(i));
                }
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                // position is the grid index of the tapped photo; it is sent as extra_image
                // together with the full URL list.
                intent.putExtra("extra_image", position);
                intent.putStringArrayListExtra("imagelist", imageUrls);
                startActivity(intent);
            }
        });
	}
	
	private void initData() {
		if (guide != null) {
			mem = guide.getMember();
			if (mem != null) {
				List<String> pics = mem.getSelfPicPaths();
				// The grid gets an adapter only when there is at least one photo; otherwise it
				// stays empty.
				if (pics.size() > 0) {
					ImageAdapter imageAdapter = new ImageAdapter(getActivity().getApplicationContext(), pics);
					gridView.setAdapter(imageAdapter);
					imageAdapter.notifyDataSetChanged();
				}
				String industry = mem.getIndustry();
				if (!TextUtils.isEmpty(industry)) {
					// industry is a code, and the shown text is its value in
					// Dictionary.industryMap.
					professionTxt.setText(Dictionary.industryMap.get(industry));
				}
				String myStyle = mem.getMyStyles();
				if (!TextUtils.isEmpty(myStyle)) {
					StringBuffer stringBuffer = new StringBuffer();
					// Styles are stored as comma-separated codes; each one is mapped to a label
					// and followed by "、", so "1,3" with labels A and B builds "A、B、".
					String[] myStyles = myStyle.split(",");
					for (int i = 0; i < myStyles.length; i++) {
						stringBuffer.append(Dictionary.myStlyeMap.get(myStyles[i])+"、");
					}
					String mystyle = stringBuffer.toString();
					if (!TextUtils.isEmpty(mystyle)) {
						// Every entry adds a separator, so cutting the last character removes the
						// trailing "、" and gives "A、B".
						myStyleTxt.setText(mystyle.substring(0, mystyle.length()-1));
					}
				}
				String agegroup = mem.getAgegroup();
				if (!TextUtils.isEmpty(agegroup)) {
					// The age group uses the same code-to-label lookup, here through agegroupMap.
					ageTxt.setText(Dictionary.agegroupMap.get(agegroup));
				}
			}
		}
	}
}
