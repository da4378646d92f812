/*
 * Shows a horizontal list of guides. It reads them from the local database when offline and from
 * the server otherwise, and a non-empty server result replaces the cached rows. Tapping an item
 * opens the guide detail Activity with that guide's id. guideList is shared between the load paths
 * and the click listener, and it always holds the list the current adapter shows.
 */
package com.lx.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.adapter.GuideImageAdapter;
import com.lx.app.app.ActionURL;
import com.lx.app.db.StarGuideDb;
import com.lx.app.model.StarGuide;
import com.lx.app.response.ResponseStarGuideList;
import com.lx.app.user.guide.activity.GuideDetailNewActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.NetworkUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class StarView extends LinearLayout {

	private HorizontalListView listView;
	private Context context;
	/**
	 * Replaced by each load; the click listener indexes into it by adapter position.
	 */
	private List<StarGuide> guideList = new ArrayList<StarGuide>();
	private StarGuideDb starGuideDb;

	public StarView(Context context) {
		super(context);
		this.context = context;
		starGuideDb = new StarGuideDb(context);
		// Inflates straight into this view, so findViewById below searches the inflated layout.
		LayoutInflater.from(context).inflate(R.layout.view_star, this);
		listView = (HorizontalListView) findViewById(R.id.index_horizontalListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int postion, long arg3) {
				// The position matches because the same list was passed to the adapter in refresh.
				StarGuide sGuide = guideList.get(postion);
				if (null != sGuide) {
					Intent intent = new Intent(StarView.this.context, GuideDetailNewActivity.class);
					intent.putExtra("type", "0");
					intent.putExtra("guideId", sGuide.getGuideId());
					((Activity)StarView.this.context).startActivity(intent);
				}
			}
		});
		// Loading starts as soon as the view is constructed.
		loadStarGuide();
	}
	
	public void loadStarGuide() {
		boolean offline = NetworkUtil.isOffline(context);
		if (offline) {
			// The offline path shows only the cached rows and makes no request.
			guideList = starGuideDb.query(null);
			refresh(guideList);
		} else {
			HttpUtil.get(context, ActionURL.STAR_GUIDE, null, new LoadStarGuideHanlder());
		}
	}
	
	public void refresh(List<StarGuide> guideList) {
		// A new adapter is built on each refresh instead of updating the old one.
		GuideImageAdapter adapter = new GuideImageAdapter(context, guideList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private class LoadStarGuideHanlder implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseStarGuideList response = JsonUtil.fromJson(content, ResponseStarGuideList.class);
			switch(response.getStatus()) {
			case 1:
				guideList = response.getStarGuides();
				// An empty result leaves both the cache and the displayed adapter unchanged.
				if (guideList.size() > 0) {
					// The cache is cleared before inserting so it mirrors only the latest
					// response.
					starGuideDb.deleteAll();
					for (StarGuide starGuide : guideList) {
						starGuideDb.insert(starGuide);
					}
					refresh(guideList);
				}
				break;
			default:
				Toast.makeText(context, "查询明星达人失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "加载明星达人失败", Toast.LENGTH_SHORT).show();
			}
		}
    	
    }
	
}
