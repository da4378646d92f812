/*
 * Shows one scenic spot passed in the "scenic" extra, with a grid of guides fetched for it.
 * onCreate reads the spot and the current member, wires the views, then load sends a guide search
 * for the spot's id. loadHandler fills the header image and texts and sets the grid adapter only
 * on status 1. guideList, set by the handler, is shared with the grid's click listener, which
 * opens a guide's detail screen by id.
 */
package com.lx.app.user.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.model.Scenicspot;
import com.lx.app.response.ResponseGuideSearch;
import com.lx.app.user.guide.activity.NewGuideDetailActivity;
import com.lx.app.user.index.adapter.ScenicGuideAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ScenicDetailActivity extends BaseActivity {

	private Scenicspot scenic;
	private ToggleButton downBtn;
	private TextView scenicDetailTxt;
	private TextView scenicNameTxt;
	private TextView titleNameTxt;
	private GridView gridview;
	private ImageView scenicImageView;
	FinalBitmap fb;
	private Member member;
	/**
	 * Null until a status-1 response arrives; the item click listener checks it before indexing.
	 */
	List<Guide> guideList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenic_detail);
		fb = FinalBitmap.create(context);
		scenic = (Scenicspot)getIntent().getSerializableExtra("scenic");
		member = MyApplication.getInstance().getMember();
		initView();
		load();
	}

	public void initView(){
		scenicImageView = (ImageView)findViewById(R.id.scenic_imageview);
		titleNameTxt = (TextView)findViewById(R.id.title_name_txt);
		scenicNameTxt = (TextView)findViewById(R.id.scenic_name_txt);
		scenicDetailTxt = (TextView)findViewById(R.id.scenic_detail_txt);
		downBtn = (ToggleButton)findViewById(R.id.down_btn);
		// When checked, the toggle lets the description run to 100 lines; when unchecked, it folds
		// back to 5. The same text is set in both cases.
		downBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(downBtn.isChecked()){
					scenicDetailTxt.setMaxLines(100);
					scenicDetailTxt.setText(scenic.getDescription());
				}else{
					scenicDetailTxt.setMaxLines(5);
					scenicDetailTxt.setText(scenic.getDescription());
				}
			}
		});
		gridview = (GridView)findViewById(R.id.my_gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				// Taps before the search returns, or when the list is empty, do nothing.
				if(guideList != null && guideList.size() > 0){
					Guide guide =  guideList.get(postion);
					if(guide != null){
	                    Intent intent = new Intent(context,NewGuideDetailActivity.class);
	                    // The detail screen receives "type" as the string "0" and the guide's id
	                    // under "guideId".
	                    intent.putExtra("type", "0");
	                    intent.putExtra("guideId", guide.getGuideId());
            	        startActivity(intent);
					}
				}
			}
		});
		
	}
	
	//加载景点
	private void load(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The account is sent only for a logged-in member; the search still runs without it.
		if (member != null) {
			map.put("account", member.getAccount());
		}
		map.put("scenicspotId", scenic.getScenicSportId());
		// Requests the first page of up to 10 guides; no later page is ever requested.
		map.put("pageNo", "1");
		map.put("pageSize", "10");
		HttpUtil.get(context, ActionURL.GUIDE_SEARCH, map, new loadHandler(), "加载景点");
	}
	
	private class loadHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseGuideSearch response = JsonUtil.fromJson(content, ResponseGuideSearch.class);
			// Status 1 means success and 2 reports bad parameters; any other value shows a generic
			// load failure.
			switch (response.getStatus()) {
				case 1:
					guideList = response.getGuides();
					// The header is filled only on success, so a failed search leaves the spot's
					// name, text and image blank.
					if(scenic != null){
						// The image address is a fixed server base followed by the spot's picture
						// path.
						fb.display(scenicImageView, "http://203.0.113.10:8080/lx"+scenic.getPicPath());
						titleNameTxt.setText(scenic.getName());
						scenicNameTxt.setText(scenic.getName());
						scenicDetailTxt.setText(scenic.getDescription());
					}
					
					// A fresh adapter is built over the returned list on every successful load.
					ScenicGuideAdapter adapter = new ScenicGuideAdapter(context, guideList);
					gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					

					break;
				case 2:
					Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Skips the toast when HttpUtil reports it has already shown an error for this
			// failure.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
