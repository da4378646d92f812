/*
 * Shows a guide's service details (scenic spots, the city-in-my-eyes text, price and service date)
 * from the Guide in the arguments, read under the key "guide". initView binds the text views, and
 * initData fills them once by formatting each value or looking it up in Dictionary. Nothing is
 * fetched or refreshed afterwards.
 */
package com.lx.app.user.guide.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.app.Dictionary;
import com.lx.app.model.Guide;

public class GuideServiceInfoFragment extends Fragment{

	private ImageView loadView;
	private AnimationDrawable animationDrawable;
	// 页面元素控件
	private View loadLayout, serviceLayout;
	private TextView serviceScenicTxt,servicEyesTxt,servicePriceTxt,serviceTimeTxt;
	private Guide guide;

	public static GuideServiceInfoFragment newInstance(String content, Guide guide) {
		GuideServiceInfoFragment fragment = new GuideServiceInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable(content, guide);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_service_info,
				container, false);
		guide = (Guide) getArguments().getSerializable("guide");
		initView(view);
		initData();
		return view;
	}

	public void initView(View view) {
		serviceLayout = view.findViewById(R.id.service_view);
		serviceScenicTxt = (TextView) view.findViewById(R.id.service_scenic_txt);
		servicEyesTxt = (TextView) view.findViewById(R.id.eyes_city_txt);
		servicePriceTxt = (TextView) view.findViewById(R.id.service_price_txt);
		serviceTimeTxt = (TextView) view.findViewById(R.id.service_time_txt);
	}
	private void initData() {
		if (guide != null) {
			String scenic = guide.getScenicSpots();
			if (!TextUtils.isEmpty(scenic)) {
				// Each comma-separated entry is read as "id:name" and only the part after the
				// colon is kept, e.g. "3:Museum" yields "Museum".
				String[] splitStrings = scenic.split(",");
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < splitStrings.length; i++) {
					String[] split = splitStrings[i].split(":");
					// Each name is followed by a comma, so "3:Museum,5:Park" builds
					// "Museum,Park,".
					stringBuffer.append(split[1]+",");
				}
				String scenics = stringBuffer.toString();
				// Cutting the last character removes the trailing comma, giving "Museum,Park".
				serviceScenicTxt.setText(scenics.substring(0, scenics.length()-1));
			}else {
				// Empty or missing spots show the placeholder text instead.
				serviceScenicTxt.setText("暂无");
			}
			
			// An empty city text gets the same placeholder as the scenic spots.
			servicEyesTxt.setText(TextUtils.isEmpty(guide.getCityInMyEye())?"暂无":guide.getCityInMyEye());
			// The price is shown as its number with the "元" suffix, so 200 becomes "200元".
			servicePriceTxt.setText(guide.getPrice()+"元");
			// serviceDate is a code, and its display label comes from Dictionary.serviceDateMap.
			serviceTimeTxt.setText(Dictionary.serviceDateMap.get(guide.getServiceDate()));
		}
	}
}
