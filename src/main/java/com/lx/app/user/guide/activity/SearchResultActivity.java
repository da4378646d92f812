/*
 * Shows paged guide search results for the SearchData passed in the "search" extra. loadData turns
 * the member account and each non-empty criterion into query parameters and sends a GET through
 * HttpUtil. SeachGuideHandler parses the reply and branches on its status. On success, showData
 * adds the guides to the shared `guides` list that backs the GuideAdapter. The refresh and retry
 * buttons restart from page 1, while XListView's refresh and load-more callbacks fetch the page it
 * reports as current.
 */
package com.lx.app.user.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseGuideSearch;
import com.lx.app.user.index.adapter.GuideAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.NetworkUtil;
import com.lx.app.util.SearchData;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.area.City;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener {

	private GuideAdapter mAdapter;
	private AreaSelector areaSelector;
	private City selectedCity;

	private View loadLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private ImageView loadView;
	private TextView nullTxt;
	private ImageView nullImageView;
	private Button againBtn;
	private XListView xlistview;
	private SearchData data;

	// 每一页显示15行
	private int pageSize = 15;

	/**
	 * The same list instance is handed to GuideAdapter, so it is cleared and refilled in place and
	 * then followed by notifyDataSetChanged. Replacing it would detach the adapter.
	 */
	private List<Guide> guides = new ArrayList<Guide>();
	private MyApplication instance;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		instance = MyApplication.getInstance(); 
		// May be null when the extra is absent. loadData then sends only the account and paging
		// values.
		data = (SearchData) getIntent().getSerializableExtra("search");
		initView();
	}

	/**
	 * 初始化控件并设置相应的点击事件和监听事件
	 */
	public void initView() {
		loadLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);

		loadView = (ImageView) findViewById(R.id.load_iv);

		nullTxt = (TextView) loadNullLayout.findViewById(R.id.load_data_null);
		nullImageView = (ImageView) loadNullLayout.findViewById(R.id.null_imageview);

		xlistview = (XListView) findViewById(R.id.xlist_view);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!NetworkUtil.isOffline(context)) {
						// 列表有头部，需减去头部数量；点击头部时 index 小于0
						int index = position - xlistview.getHeaderViewsCount();
						if (guides.size() > 0 &&( guides.size() > index) && index >= 0) {
							Intent intent = new Intent(context,GuideDetailNewActivity.class);
							Guide guide = guides.get(index);
							intent.putExtra("type", "0");
							intent.putExtra("guideId", guide.getGuideId());
							startActivity(intent);
							// The results screen closes after opening a guide, so going back from
							// the detail screen does not return here.
							finish();
						}
					} else {
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				
			}
		});
		againBtn = (Button) findViewById(R.id.again_load);
		againBtn.setOnClickListener(this);
		// 刷新按钮
		findViewById(R.id.refreshBtn).setOnClickListener(this);
	}

	/**
	 * 显示第一页数据
	 */
	public void loadFirstPageData() {
		// 每次加载之前都清空原来的数据
		loadLayout.setVisibility(View.VISIBLE);
		// The list state and data are reset before the page is set to 1, so the first request
		// starts from an empty list.
		xlistview.reset();
		guides.clear();
		// The adapter is created once and reused afterwards.
		if (mAdapter == null) {
			mAdapter = new GuideAdapter(context, guides);
			xlistview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		xlistview.setCurrentPage(1);
		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 按搜索条件加载指定页的数据
	 */
	public void loadData(int currentPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		Member member = instance.getMember();
		if(member != null){
			String account = member.getAccount();
			map.put("account", account);
		}
		if(data != null){
			if(!TextUtils.isEmpty(data.ageStart)){
				map.put("age_start", data.ageStart);
			}
			if(!TextUtils.isEmpty(data.ageEnd)){
				map.put("age_end", data.ageEnd);
			}
			if(!TextUtils.isEmpty(data.areaCode)){
				map.put("areaCode", data.areaCode);
			}
			if(!TextUtils.isEmpty(data.dicBodilyForm)){
				map.put("dicBodilyForm", data.dicBodilyForm);
			}
			if(!TextUtils.isEmpty(data.dicEducation)){
				map.put("dicEducation", data.dicEducation);
			}
			if(!TextUtils.isEmpty(data.isHaveGuidIdCard)){
				map.put("isHaveGuidIdCard", data.isHaveGuidIdCard);
			}
			if(!TextUtils.isEmpty(data.sex)){
				// A sex value of "2" is sent as an empty parameter. Any other non-empty value is
				// sent as is.
				if("2".equals(data.sex)){
					map.put("sex", "");
				}else {
					map.put("sex", data.sex);
				}
			}
		}
		// Paging parameters are always sent, even when no criteria are set.
		map.put("pageNo", currentPage);
		map.put("pageSize", pageSize);
		HttpUtil.get(context, ActionURL.GUIDE_SEARCH, map,new SeachGuideHandler());
	}

	public void showData(List<Guide> list) {
		loadLayout.setVisibility(View.GONE);
		// 如果下拉刷新
		if (xlistview.isRefreshing()) {
			// On pull-to-refresh the page replaces the list. On load-more the new rows are
			// appended to the rows already shown.
			guides.clear();
		}
		// 没有数据时显示空页面
		if (list == null || list.size() == 0) {
			// A null or empty page adds nothing, shows the empty view and hides the retry button.
			loadNullLayout.setVisibility(View.VISIBLE);
			nullTxt.setText("哎哟，空空的 !");
			nullImageView.setImageDrawable(getResources().getDrawable(R.drawable.bad_face));
			againBtn.setVisibility(View.GONE);
		} else {
			loadNullLayout.setVisibility(View.GONE);
			guides.addAll(list);
		}

		if (mAdapter == null) {
			mAdapter = new GuideAdapter(context, guides);
			xlistview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRefresh() {
		// Which page is fetched is whatever XListView reports as current.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons restart the search from page 1 with cleared results.
		case R.id.refreshBtn:
		case R.id.again_load:
			loadFirstPageData();
			break;
		}
	}

	private class SeachGuideHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseGuideSearch responseGuide = JsonUtil.fromJson(content, ResponseGuideSearch.class);
			// Status 1 is success, and 99 shows a toast and ends loading. Any other status is handled like an
			// empty result.
			switch (responseGuide.getStatus()) {
			case 1:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				// The page count is stored on the list before rows are shown and before
				// update(true) ends the loading state.
				xlistview.setPageCount(responseGuide.getPageCount());
				List<Guide> list = responseGuide.getGuides();
				showData(list);
				xlistview.update(true);
				break;
			case 99:
				// 服务器异常
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
				loadLayout.setVisibility(View.GONE);
				xlistview.update(false);
				break;
			default:
				// An unexpected status takes the same path as a failure, but with false, so it can
				// only show the empty view and never the connection-failure view.
				updateFailureState(false);
				break;
			}
		}

		/**
		 * A network failure (true) shows the fail layout when no rows are loaded, and false shows
		 * the empty layout. If rows are already loaded, both are hidden so the rows stay visible.
		 * Either way the list's loading state is ended.
		 */
		private void updateFailureState(boolean isNotConnection) {
			loadLayout.setVisibility(View.GONE);
			// 如果没有数据再显示失败
			if (guides.isEmpty()) {
				if (isNotConnection) {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
					loadLayout.setVisibility(View.GONE);
				} else {
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
					loadLayout.setVisibility(View.GONE);
				}
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
			}
			// 结束刷新
			xlistview.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
		}
	}

}
