/*
 * Home screen that lists guides for one city, page by page, in an XListView that has a StarView
 * header row. loadGuide builds the query from the member account, the filter criteria in data and
 * an area code. SeachGuideHandler turns the reply into list rows, loading, empty and failure
 * layouts, and a GuideDb copy of the latest page. That copy is shown when offline or when a
 * request fails. The city comes from the application-wide selection, the located city, a fixed
 * default, or a pick returned by SelectCityActivity, and every change of city or criteria clears
 * guides and reloads page 1.
 */
package com.lx.app.user.index.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.location.city.SelectCityActivity;
import com.location.city.bean.CityModel;
import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.db.GuideDb;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseGuideSearch;
import com.lx.app.user.guide.activity.GuideDetailNewActivity;
import com.lx.app.user.guide.activity.SearchActivity;
import com.lx.app.user.guide.activity.SearchResultActivity;
import com.lx.app.user.index.adapter.GuideAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.NetworkUtil;
import com.lx.app.util.SearchData;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.area.City;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.StarView;
import com.lx.app.view.dialog.CommonDialog;
import com.lx.app.view.dialog.SearchDialog;
import com.lx.app.view.dialog.SearchPopupwindowDialog;
import com.lx.app.view.listview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	
	/**
	 * Request codes that tell apart the two results handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_CITY_LIST = 45;
	private static final int REQUEST_CODE_SEARCH = 46;
	
	// 网络不佳页面
	private View netWorkView;
	
	private XListView xlistview;
	private GuideAdapter mAdapter;

	/**
	 * Sent as pageSize with every request, so each page holds at most 15 guides.
	 */
	private int pageSize = 15;

	/**
	 * True while a guide request is outstanding, and onLoadMore makes no online request while it
	 * is set. It starts true, so load-more does nothing until a first response or failure clears
	 * it.
	 */
	private boolean mLoading = true;

	private Button locationBtn;
	private AnimationDrawable animationDrawable;
	private ImageView loadView;
	private View loadLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private TextView nullTxt;
	
	private ImageButton filtrateBtn;
	
	private City selectedCity;
	private AreaSelector areaSelector;
	
	private MyApplication instance ;
	
	
	private Button againBtn;
	/**
	 * Filter criteria read by loadGuide. They are replaced by the search dialog, by a
	 * SearchActivity result, and changed by the sex filter popup.
	 */
	private SearchData data = new SearchData();
	private GuideDb guideDb ;
	/**
	 * Backing list shared with mAdapter. It is cleared and refilled in place and never reassigned,
	 * so notifyDataSetChanged sees every change.
	 */
	private List<Guide> guides = new ArrayList<Guide>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// Local cache of the last successfully fetched page, used offline and on failure.
		guideDb = new GuideDb(context);
		instance = MyApplication.getInstance();
		areaSelector = new AreaSelector(context);
		
		//网络异常监听
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);
		
		initView();
		// Must follow initView because it writes to locationBtn.
		setLocaton();
	}

	private void initView() {
		 
		locationBtn = (Button) findViewById(R.id.locationBtn);
		loadLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		nullTxt = (TextView) loadNullLayout.findViewById(R.id.load_data_null);
		loadView = (ImageView) findViewById(R.id.load_iv);
		
		xlistview = (XListView) findViewById(R.id.xlist_view);
		xlistview.setXListViewListener(this);
		
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean offline = NetworkUtil.isOffline(context);
				if(!offline){
					// The StarView header occupies list positions. With one header, tapping
					// position 3 opens guides index 2, and a tap on the header gives -1, which the
					// range check rejects.
					int i = position - xlistview.getHeaderViewsCount();
					if (guides.size() > 0 && guides.size() > i && i>=0) {
						Intent intent = new Intent(context,
								GuideDetailNewActivity.class);
						Guide guide = guides.get(i);
						intent.putExtra("type", "0");
						intent.putExtra("guideId", guide.getGuideId());
						startActivity(intent);
					}
				}else{
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});

		againBtn = (Button) loadNullLayout.findViewById(R.id.again_load);
		againBtn.setOnClickListener(this);
		
		findViewById(R.id.refreshBtn).setOnClickListener(this);
		filtrateBtn = (ImageButton) findViewById(R.id.filtrate_btn);
		filtrateBtn.setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		
		
		// The loading animation starts at once and runs behind loadLayout until that layout is
		// hidden.
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		animationDrawable.start();
		
		//网络问题
		netWorkView = findViewById(R.id.network_relative);
		netWorkView.setOnClickListener(this);
		
		
		StarView starView = new StarView(context);
		// Adds the header that shifts item positions, which the click handler corrects for.
		xlistview.addHeaderView(starView);
		
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.refreshBtn:
			// 刷新
			loadFirstPageData();
			break;
		case R.id.filtrate_btn:
			// 筛选
			final SearchPopupwindowDialog dialog = new SearchPopupwindowDialog(this);
			dialog.showPopupWindow(filtrateBtn);
			dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					String sex = dialog.getSex();
					// The list reloads only when a sex was chosen. Dismissing the popup without a
					// choice keeps the current list and criteria.
					if(!TextUtils.isEmpty(sex)){
						data.sex = sex;
						guides.clear();
						loadLayout.setVisibility(View.VISIBLE);
						xlistview.setCurrentPage(1);
						loadGuide(xlistview.getCurrentPage());
					}
				}
			});
			break;
		case R.id.search_btn:
			// 搜索条件
			final SearchDialog searchDialog = new SearchDialog(context);
			searchDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Replaces the whole criteria object, so later reloads on this screen also use
					// the dialog's criteria.
					data = searchDialog.getSearchData();
					//设置城市
					data.areaCode = selectedCity.getCode();
					Intent intent = new Intent(context,SearchResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("search", data);
					intent.putExtras(bundle);
					startActivity(intent);
					
					
				}
			});
			
			searchDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					searchDialog.dismiss();
				}
			});
			
			searchDialog.show();
			
			break;
		case R.id.again_load:
			loadFirstPageData();
			break;
		case R.id.network_relative:
			// Tapping the no-network banner opens the system Wi-Fi settings.
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);      
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the current page. Because the list is refreshing, loadData clears guides before
		// adding the reply, so the page replaces rather than appends.
		loadGuide(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {

		boolean offline = NetworkUtil.isOffline(context);
		if (offline) {
			netWorkView.setVisibility(View.VISIBLE);
			//从本地数据库获取
			List<Guide> list = guideDb.query(null);
			loadData(list);
		}else{
			netWorkView.setVisibility(View.GONE);
			// Online, a second request is not issued while one is still pending.
			if(!mLoading){
				loadGuide(xlistview.getCurrentPage());
			}
		}
	}

	/**
	 * 加载首页数据
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		// Resets the list before the refreshing check, so guides is cleared here only when the
		// list is still refreshing after the reset. Callers that change city or criteria clear
		// guides themselves first.
		xlistview.reset();
		if (xlistview.isRefreshing()) {
			guides.clear();
		}
		xlistview.setCurrentPage(1);
		loadGuide(xlistview.getCurrentPage());
	}

	/**
	 * 查询导游
	 * @param page 
	 */
	public void loadGuide(int page) {
		// Cleared by SeachGuideHandler on success or failure.
		mLoading = true;
		Map<String, Object> map = new HashMap<String, Object>();
		Member member = instance.getMember();
		if(member != null){
			String account = member.getAccount();
			map.put("account", account);
		}
		if (data != null && !TextUtils.isEmpty(data.sex)) {
			// Sex value "2" is sent as an empty sex parameter rather than omitted. For example,
			// "1" is sent as "1" and "2" is sent as "".
			if ("2".equals(data.sex)) {
				map.put("sex", "");
			} else {
				map.put("sex", data.sex);
			}
		}
		// The nickname chosen on SearchActivity's nickname screen.
		if (data != null && !TextUtils.isEmpty(data.nickname)) {
			map.put("nickname", data.nickname);
		}
		// The other criteria chosen on SearchActivity, sent as SearchResultActivity sends them.
		if (data != null) {
			if (!TextUtils.isEmpty(data.ageStart)) {
				map.put("age_start", data.ageStart);
			}
			if (!TextUtils.isEmpty(data.ageEnd)) {
				map.put("age_end", data.ageEnd);
			}
			if (!TextUtils.isEmpty(data.dicBodilyForm)) {
				map.put("dicBodilyForm", data.dicBodilyForm);
			}
			if (!TextUtils.isEmpty(data.dicEducation)) {
				map.put("dicEducation", data.dicEducation);
			}
			if (!TextUtils.isEmpty(data.isHaveGuidIdCard)) {
				map.put("isHaveGuidIdCard", data.isHaveGuidIdCard);
			}
		}
		
		// areaCode is resolved in this order: the application's selected city, then the located
		// city if AreaSelector knows it (which also becomes the selected city), then the fixed
		// code 4401.
		City city = instance.getSelectedCity();
		
		if(city != null){
			map.put("areaCode", city.getCode());
		}else{
			String currentCity = instance.getLocation().getCity();
			if (!TextUtils.isEmpty(currentCity)) {
				//保存当前定位城市
				selectedCity = areaSelector.getCityByName(currentCity);
				if (selectedCity != null) {
					instance.setSelectedCity(selectedCity);
					locationBtn.setText(currentCity);
					//当前定位城市在开通城市范围内
					map.put("areaCode", selectedCity.getCode());
				} else {
					//当前定位城市不在开通城市范围内
					selectedCity = new City();
					selectedCity.setCode("4401");
					selectedCity.setName("广州市");
					locationBtn.setText("广州市");
					map.put("areaCode", "4401");
				}
			} else {
				//获取定位城市失败 , 默认设置广州市
				selectedCity = new City();
				selectedCity.setCode("4401");
				selectedCity.setName("广州市");
				locationBtn.setText("广州市");
				 
				map.put("areaCode", "4401");
				Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		// The page number comes from the caller, usually the list's current page.
		map.put("pageNo", page);
		map.put("pageSize", pageSize);
		HttpUtil.get(context, ActionURL.GUIDE_SEARCH, map, new SeachGuideHandler());
	}

	public void isShowLayout(boolean isShowLoadLayout, boolean isShowLoadFail,
			boolean isShowLoadNull) {
		// Sets all three state layouts in one call, and each flag maps to VISIBLE or GONE
		// independently.
		loadFailLayout.setVisibility(isShowLoadFail ? View.VISIBLE : View.GONE);
		loadLayout.setVisibility(isShowLoadLayout ? View.VISIBLE : View.GONE);
		loadNullLayout.setVisibility(isShowLoadNull ? View.VISIBLE : View.GONE);
	}

	public void loadData(List<Guide> list) {
		// A pull-to-refresh reply replaces the list, and any other reply is appended. For example,
		// 15 shown plus a 15-guide load-more reply gives 30 rows.
		if (xlistview.isRefreshing()) {
			guides.clear();
		}
		// An empty or null reply shows the empty layout with its retry button hidden, while guides
		// keeps whatever it already held.
		if (null != list && !list.isEmpty() && list.size() != 0) {
			loadNullLayout.setVisibility(View.GONE);
			guides.addAll(list);
		}else{
			loadNullLayout.setVisibility(View.VISIBLE);
			nullTxt.setText("该地点暂未开通达人服务");
			againBtn.setVisibility(View.GONE);
		}

		// The adapter is created once over guides and only notified afterwards.
		if (mAdapter == null) {
			mAdapter = new GuideAdapter(context, guides);
			xlistview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	
	private class SeachGuideHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseGuideSearch responseGuide = JsonUtil.fromJson(content,
					ResponseGuideSearch.class);
			// The status codes decide the layouts: 1 carries data, 99 shows a server-error toast
			// and the failure layout, and any other status falls back to the cache.
			switch (responseGuide.getStatus()) {
			case 1:
				// The page count lets the list know how many pages load-more can reach.
				xlistview.setPageCount(responseGuide.getPageCount());
				List<Guide> list = responseGuide.getGuides();
				if (null != list && list.size()>0) {
					isShowLayout(false, false, false);
					//保存数据到数据库
					//删除所有数据
					guideDb.deleteAll();
					for (Guide guide : list) {
						guideDb.insert(guide);
					}
				} else {
					// 未查询到数据
					isShowLayout(false, false, true);
				}

				// 显示数据
				loadData(list);
				xlistview.update(true);
				break;
			case 99:
				Toast.makeText(context, R.string.server_error,
						Toast.LENGTH_LONG).show();

				isShowLayout(false, true, false);
				xlistview.update(false);
				break;
			default:
				// Passes false, so an empty cache shows the empty layout rather than the failure
				// layout.
				updateFailureState(false);
				break;
			}
			mLoading = false;
		}

		/**
		 * Shows cached guides when there are any. Otherwise it shows the failure layout for
		 * network errors and the empty layout for other statuses.
		 */
		private void updateFailureState(boolean networkError) {
			loadLayout.setVisibility(View.GONE);
			List<Guide> list = guideDb.query(null);
			if(list.isEmpty() || list.size() == 0){
				if (networkError) {
					isShowLayout(false, true, false);
				}else{
					isShowLayout(false, false, true);
				}
			}else{
				isShowLayout(false, false, false);
				loadData(list);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Any request failure is treated as a network error for layout purposes.
			updateFailureState(true);
			mLoading = false;
		}

	}

	/**
	 * 获取当前定位城市信息
	 */
	private void setLocaton() {
		// Compares the stored selected city with the located one and offers to switch when the
		// located city is known to AreaSelector but has a different name.
		selectedCity = instance.getSelectedCity();
		final String cityName = instance.getLocation().getCity();
		
		if (selectedCity != null ) {
			//1.之前定位的有城市
			if(!TextUtils.isEmpty(cityName)){
				//2.当前定位也有城市
				//比较两个城市是否相同
				final City currentCity = areaSelector.getCityByName(cityName);
				if(currentCity != null && !cityName.equals(selectedCity.getName())){
					//弹出对话框,确定切换城市的动作
					CommonDialog commonDialog = new CommonDialog(context);
					commonDialog.setTitle("切换城市");
					commonDialog.setMsg("切换到"+cityName);
					commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Updates the selected City object in place with the located code and
							// name before storing it back, then clears guides and reloads page 1.
							selectedCity.setCode(currentCity.getCode());
							selectedCity.setName(cityName);
							
							instance.setSelectedCity(selectedCity);
							
							guides.clear();
							loadFirstPageData();
						}
					});
					
					commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							locationBtn.setText(selectedCity.getName());
						}
					});
					
					commonDialog.show();
					// The button shows the located name while the dialog is open. Cancel restores
					// the stored city's name, and confirm keeps the located name.
					locationBtn.setText(cityName);
				}else{
					locationBtn.setText(selectedCity.getName());
				}
			}else{
				//当前定位没有城市
				locationBtn.setText(selectedCity.getName());
			}
		} else {
			// With no stored selection the button shows the located name as is, which may be
			// empty. loadGuide later settles the actual city.
			locationBtn.setText(cityName);
		}
	}

	/**
	 * 定位
	 * @param view
	 */
	public void locate(View view) {
		Intent intent = new Intent(context, SelectCityActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CITY_LIST);
	}
	
	/**
	 * 搜索条件
	 * @param view
	 */
	public void searchCondition(View view){
		Intent intent = new Intent(context, SearchActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SEARCH);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_CITY_LIST:
				//select_city
				Serializable ss = data.getSerializableExtra("select_city");
				if(ss instanceof CityModel){
					CityModel cityModel = (CityModel)ss;
					selectedCity = new City();
					selectedCity.setCode(cityModel.getCode());
					selectedCity.setName(cityModel.getName());
					instance.setSelectedCity(selectedCity);
					
					locationBtn.setText(selectedCity.getName());
					guides.clear();
					loadFirstPageData();
				}
				
				break;
				
			case REQUEST_CODE_SEARCH:
				//search_data
				
				Serializable s = data.getSerializableExtra("search_data");
				if(s instanceof SearchData){
					SearchData sd = (SearchData) s;
					// this.data is needed because the data parameter of this method shadows the
					// criteria field.
					this.data = sd;
					
					guides.clear();
					loadFirstPageData();
				}
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(mReceiver);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可以使用的连接都包括

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获取联网状态的NetworkInfo对象
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null) {
					// When a network becomes available, the banner is hidden and the current page
					// is reloaded. Any other state shows the banner without changing the list.
					if (info.isAvailable()) {
						netWorkView.setVisibility(View.GONE);
						loadGuide(xlistview.getCurrentPage());
						// 网络连接
					} else {
						netWorkView.setVisibility(View.VISIBLE);
					}
				} else {
					netWorkView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and other keys are handled by BaseActivity.exit, whose result is returned as the
		// handled flag.
		return super.exit(keyCode, event);
	}

}
