/*
 * One page of the index pager that lists either scenic spots (status 0, under a RollView header)
 * or guides (status 1) in an XListView, fetched page by page from the server. Loads start from
 * loadFirstPageData, refreshbyCity, pull-to-refresh or load-more, and every one of them goes
 * through loadGuide. SeachGuideHandler parses the response by mStatus, fills scenics or guides and
 * switches the loading, failure and empty layouts. For guides, each non-empty page replaces a
 * GuideDb cache, which is shown when offline on load-more or after a failed request. The refresh
 * flag and the list's refreshing state decide whether a response replaces or extends the list.
 */
package com.lx.app.user.index.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.adapter.ExpertAdapter;
import com.lx.app.adapter.ScenicAdapter;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.db.GuideDb;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.model.Scenicspot;
import com.lx.app.response.ResponseGuideSearch;
import com.lx.app.response.Response_Scenicspot_Search;
import com.lx.app.user.guide.activity.NewGuideDetailActivity;
import com.lx.app.user.index.activity.RollView;
import com.lx.app.user.index.activity.ScenicDetailActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.NetworkUtil;
import com.lx.app.util.area.City;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexView extends LinearLayout implements
		XListView.IXListViewListener, View.OnClickListener {
	
	private Context context;
	
	private MyApplication instance;
	private ExpertAdapter adapter;
	
	private ScenicAdapter sAdapter;
	
	private XListView xlistview;
	private View loadLayout, loadFailLayout, loadNullLayout,netWorkView;
	private ImageView loadView;
	
	private AnimationDrawable animationDrawable;
	
	/**
	 * The same list instance is handed to ExpertAdapter and then cleared and refilled in place, so
	 * notifyDataSetChanged sees the changes.
	 */
	private List<Guide> guides=new ArrayList<Guide>();
	
	private List<Scenicspot> scenics=new ArrayList<Scenicspot>();
	
	/**
	 * Sent as the page size with every request.
	 */
	private int pageSize=10;
	private Button againBtn;
	private TextView nullTxt;
	private GuideDb guideDb;
	private Member member;
	private int mStatus;
	
	/**
	 * onLoadMore skips a request while this is true, and each handler callback sets it back to
	 * false.
	 */
	private boolean mLoading=false;
	
	/**
	 * Set by refreshbyCity and cleared after a successful response; while it is true, the next
	 * response replaces the list instead of appending to it.
	 */
	private boolean refresh=false;
	
	public IndexView(Context context,int status) {
		super(context);
		this.context=context;
		this.mStatus=status;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		guideDb=new GuideDb(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.index_view, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The layout is added before initView runs, which lets initView find its children through
		// this view's own findViewById.
		this.addView(view, lp);
		initView(view);
	}
	
	private void initView(View view) {

		loadLayout = findViewById(R.id.view_loading);
		loadFailLayout= findViewById(R.id.view_load_fail);
		loadNullLayout=findViewById(R.id.view_load_null);
		nullTxt=(TextView)loadNullLayout.findViewById(R.id.load_data_null);
		loadView=(ImageView) findViewById(R.id.load_iv);
		xlistview = (XListView) findViewById(R.id.xlist_view);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting the header count maps the clicked row to a list index. With one
				// header, the first data row has position 1 and index 0.
				int i=position-xlistview.getHeaderViewsCount();
				if(mStatus==0){
					boolean offline=NetworkUtil.isOffline(context);
					if(!offline){
						if(scenics.size()>0 && scenics.size()>i && i>=0){
							Intent intent=new Intent(context,ScenicDetailActivity.class);
							Scenicspot scenic=scenics.get(i);
							intent.putExtra("scenic", scenic);
							context.startActivity(intent);
						}
					}else{
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}else if(mStatus==1){
					boolean offline=NetworkUtil.isOffline(context);
					if(!offline){
						if(guides.size()>0 && guides.size()>i && i>=0){
							Intent intent=new Intent(context, NewGuideDetailActivity.class);
							Guide guide=guides.get(i);
							// The detail screen receives type "0" and the guide id, not the Guide
							// object itself.
							intent.putExtra("type", "0");
							intent.putExtra("guideId", guide.getGuideId());
							context.startActivity(intent);
						}
					}else{
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		//无网络,问题点击，重新加载数据
		againBtn=(Button)loadNullLayout.findViewById(R.id.again_load);
		againBtn.setOnClickListener(this);
		//没网络，没数据点击，重新加载
		findViewById(R.id.refreshBtn).setOnClickListener(this);
		
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		animationDrawable.start();
		
		netWorkView=findViewById(R.id.network_relative);
		netWorkView.setOnClickListener(this);
		
		// The header is added here, before the response handler sets any adapter, because older
		// ListView versions reject headers added after setAdapter.
		if(mStatus==0){
			RollView rollView=new RollView(context);
			xlistview.addHeaderView(rollView);
		}
	}

	//加载达人
	public void loadGuide(int page) {
		// The query carries the account only when a member is logged in and the area code only
		// when a city is selected, plus the page number and page size.
		Map<String, Object> map = new HashMap<String, Object>();
		Member member = instance.getMember();

		if (member != null) {
			String account = member.getAccount();
			map.put("account", account);
		}

		City city = instance.getSelectedCity();

		if (city != null) {
			map.put("areaCode", city.getCode());
		}
		map.put("pageNo", page);
		map.put("pageSize", pageSize);
	
		// The status picks the endpoint. Any status other than 0 or 1 sends no request.
		if(mStatus==0){
			HttpUtil.get(context, ActionURL.GUIDE_SEARCH_SCENIC, map,
					new SeachGuideHandler());
		}else if(mStatus==1){
			HttpUtil.get(context, ActionURL.GUIDE_SEARCH, map,
					new SeachGuideHandler());
		}
		
	}
	
	//控制加载失败，网络异常，加载数据为空的布局显示与隐藏
	public void isShowLayout(boolean isShowLoadLayout, boolean isShowLoadFail,
			boolean isShowLoadNull) {
		
		loadFailLayout.setVisibility(isShowLoadFail?View.VISIBLE:View.GONE);
		loadLayout.setVisibility(isShowLoadLayout?View.VISIBLE:View.GONE);
		loadNullLayout.setVisibility(isShowLoadNull?View.VISIBLE:View.GONE);
	}
	
	//初始加载，或者重新加载
	public void loadData(List<Guide> list) {
		
		// A pull-to-refresh or a city change starts the list over, while any other response
		// appends the page.
		if(xlistview.isRefreshing() || refresh){
			guides.clear();
		}
		
		// An empty page shows the empty layout with the no-service message and hides the retry
		// button. Rows already in guides stay listed.
		if (list == null || list.size()==0) {
			loadNullLayout.setVisibility(View.VISIBLE);
			nullTxt.setText("该地点暂未开通达人服务");
			againBtn.setVisibility(View.GONE);
		}else{
			loadNullLayout.setVisibility(View.GONE);
			guides.addAll(list);
		}
		
		// A null adapter, as left by refreshbyCity or onRefresh, gets a new ExpertAdapter set on
		// the list; otherwise the existing one is notified.
		if (adapter == null) {
			adapter = new ExpertAdapter(context, guides);
			xlistview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	//切换城市时，加载
	public void refreshbyCity(boolean refresh){
		
		Log.w("mytag", "进来加载了吗？");
		
		// Passing false does nothing, so only a flagged page reloads here.
		if(refresh){
			this.refresh=refresh;
			isShowLayout(true, false, false);
			
			// The current mode's list is cleared and its adapter dropped, so the next successful
			// response attaches a fresh adapter starting at page 1.
			xlistview.reset();
			
			//切换城市时设置为null，重新适配
			if(mStatus==0){
				scenics.clear();
				sAdapter = null;
			}else if(mStatus==1){
				guides.clear();
				adapter=null;
			}
			Log.w("mytag", "进来加载了吗？1");
			xlistview.setCurrentPage(1);
			loadGuide(xlistview.getCurrentPage());
			
		}
	}


	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {

		//刷新时设置为null，重新适配
		sAdapter = null;
		// Both adapters are dropped whatever the mode, and the request uses whatever page the list
		// currently holds.
		adapter=null;
		loadGuide(xlistview.getCurrentPage());
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Offline, the cached guides replace the list and the network bar is shown, whichever mode
		// this page is in.
		boolean offline=NetworkUtil.isOffline(context);
		if(offline){
			netWorkView.setVisibility(View.VISIBLE);
			List<Guide> list =guideDb.query(null);
			guides.clear();
			loadData(list);
		}else{
			netWorkView.setVisibility(View.GONE);
			if (!mLoading) {
				loadGuide(xlistview.getCurrentPage());
			}
		}

		
	}
	
	
	//初始信息时调用
	public void loadFirstPageData() {
		
		// The loading layout is shown, and a list is cleared here only if a pull-to-refresh is in
		// progress.
		loadLayout.setVisibility(View.VISIBLE);
		
		xlistview.reset();
		
		if(mStatus==0){
			if(xlistview.isRefreshing()){
				scenics.clear();
			}
		}else if(mStatus==1){
			if(xlistview.isRefreshing()){
				guides.clear();
			}
		}
		
		xlistview.setCurrentPage(1);
		loadGuide(xlistview.getCurrentPage());
		
	}

	//数据查询
	private class SeachGuideHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {

			ResponseGuideSearch responseGuide=null;
			Response_Scenicspot_Search responseScenic=null;
			// Only the response type that matches mStatus is parsed, so exactly one of the two
			// stays null for status 0 or 1.
			if(mStatus==0){
				responseScenic=JsonUtil.fromJson(content,Response_Scenicspot_Search.class);
			}else if(mStatus==1){
				responseGuide=JsonUtil.fromJson(content, ResponseGuideSearch.class);
			}
			
			// Status stays 0 when neither type was parsed, and that falls to the default branch.
			int status=0;

				if (responseGuide != null) {
					status = responseGuide.getStatus();
				}else if(responseScenic!=null){
					status=responseScenic.getStatus();
				}

				switch (status) {
				case 1:
					
					//加载更多
					if(responseGuide!=null){
						// The page count lets XListView decide when load-more has reached the end.
						xlistview.setPageCount(responseGuide.getPageCount());
					}else if(responseScenic!=null){
						xlistview.setPageCount(responseScenic.getPageCount());
					}
					
					
					
					List<Guide> list = null;
					List<Scenicspot> scenicspots=null;
					
					if(mStatus==0){
						scenicspots=responseScenic.getSs();
						
						if(xlistview.isRefreshing() || refresh){
							scenics.clear();
						}
						if (scenicspots != null && scenicspots.size() > 0) {
							isShowLayout(false, false, false);
							scenics.addAll(scenicspots);
							if(sAdapter==null){
								sAdapter = new ScenicAdapter(context, scenics);
								xlistview.setAdapter(sAdapter);
							}else{
								sAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty page shows the empty layout but keeps any scenic rows
							// already listed.
							isShowLayout(false, false, true);
						}
					}else if(mStatus==1){
						list=responseGuide.getGuides();
						if (list != null && list.size() > 0) {
							isShowLayout(false, false, false);
							//这里先删除
							guideDb.deleteAll();
							
							// Deleting first and then inserting leaves the cache holding only the
							// guides from the latest successful page.
							for (Guide guide : list) {
								guideDb.insert(guide);
							}
						} else {
							isShowLayout(false, false, true);
						}
						// loadData runs even for an empty page, so it can still clear the list on
						// refresh and show the no-service message.
						loadData(list);
					}
					
					// Clearing the flag after success lets later pages append.
					refresh=false;
					xlistview.update(true);
					break;
				// Status 99 shows the server-error toast and the fail layout.
				case 99:
					Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
					isShowLayout(false, true, false);
					xlistview.update(false);
					break;
				default:
					updateFailureState(false);
					break;
				}
		 
			mLoading = false;
		}
		
		//更新显示
		private void updateFailureState(boolean networkError) {
			loadLayout.setVisibility(View.GONE);
			// The guide page falls back to the guides cached by the last successful response. When
			// nothing is cached, or on the scenic page, networkError picks the fail layout over the
			// empty layout.
			List<Guide> list = guideDb.query(null);
			// The scenic page and an empty cache both fall to the message layouts.
			if (mStatus==0 || (list.isEmpty() && list.size()==0)) {
				if (networkError) {
					isShowLayout(false, true, false);
				} else {
					isShowLayout(false, false, true);
				}
			} else {
				// The guide page shows the cached guides in place of the current list.
				isShowLayout(false, false, false);
				guides.clear();
				loadData(list);
			}
			
		}

		@Override
		public void onFailure(Throwable error) {
			
			// A transport failure counts as a network error, so the fail layout is shown unless
			// cached guides can stand in.
			updateFailureState(true);
			
			mLoading = false;
		}
	}

	//网络异常点击设置 点击异常点击重新加载
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.network_relative:
			// Opens the system Wi-Fi settings screen.
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			context.startActivity(intent);
			break;
		case R.id.refreshBtn:
		case R.id.again_load:
			// Both retry buttons restart loading from page 1.
			loadFirstPageData();
			break;
		default:
			break;
		}
	}
	

}
