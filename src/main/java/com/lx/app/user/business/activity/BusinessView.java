/*
 * Embeddable view that lists the guide's orders for one status filter, with paging. Host code
 * calls startLoadData or loadFirstPageData; both reset the list view to page 1 and call
 * loadOrderList, which sends account, token, option and paging to the business endpoint.
 * LoadOrderListHandler fills businessList, which MyBusinessAdapter shares, and toggles the
 * loading, failure and empty layouts. Tapping an order opens its details for a result, so the
 * context passed in must be an Activity.
 */
package com.lx.app.user.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.ResponseOrderList;
import com.lx.app.user.business.adapter.MyBusinessAdapter;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的业务
 */
public class BusinessView extends LinearLayout implements XListView.IXListViewListener, View.OnClickListener{

	private List<Order> businessList = new ArrayList<Order>();
	private MyBusinessAdapter mAdapter;
	/**
	 * Set by startLoadData and cleared after a successful reply; while it is true the next reply
	 * replaces businessList instead of appending to it.
	 */
	private boolean refresh = false;
	XListView businessListView;

	private Context context;
	
	/**
	 * Status filter sent as option: 0 sends an empty option, and 4 also picks a different
	 * empty-list message.
	 */
	public int status;
	
	private MyApplication instance;
	private Member member;
	private int pageSize = 10;
	
	private ImageView iv_load;				// 用来加载的图标
	private AnimationDrawable animationDrawable;
	
	private Button againBtn;	// 重新加载按钮
	private Button refreshBtn;	// 刷新按钮
	
	private View loadLayout; 		// 加载布局
	private View loadFailLayout; 	// 数据加载失败显示布局
	private View loadNullLayout; 	// 数据为空布局
	private TextView nullTxt;
	
	/**
	 * Application and member are read once here, so every later request uses the member who was
	 * logged in when the view was built.
	 */
	public BusinessView(Context context, int status) {
		super(context);
		this.context = context;
		this.status = status;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
	}
	
	public void initView(){
		View businessView = LayoutInflater.from(context).inflate(R.layout.view_business, this);
		
		businessListView = (XListView) businessView.findViewById(R.id.business_xlist_view);
		loadFailLayout = businessView.findViewById(R.id.view_load_fail);
		loadNullLayout = businessView.findViewById(R.id.view_load_null);
		nullTxt = (TextView) loadNullLayout.findViewById(R.id.load_data_null);
		againBtn = (Button) loadNullLayout.findViewById(R.id.again_load);
		loadLayout = (LinearLayout) businessView.findViewById(R.id.view_loading);
		// Looked up on this view, which holds the inflated layout because inflate attached it to
		// this.
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		
		businessListView.setXListViewListener(this);
		businessListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Order order = businessList.get(position-1);	// 减去一个头布局
				if (order != null) {
					// Request code 898 lets the host activity recognise the return from the
					// details screen in onActivityResult; the cast fails unless the context is an
					// Activity.
					Intent intent = new Intent(context, VisitorDetailActivity.class);
					intent.putExtra("orderNum", order.getOrderNum());
					((Activity) context).startActivityForResult(intent, 898);
				}
			}
		});
		
		
		iv_load = (ImageView) findViewById(R.id.load_iv);
		iv_load.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) iv_load.getDrawable();
		animationDrawable.start();
		
		againBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refreshBtn: 		// 刷新
		case R.id.again_load: 		// 重新加载订单信息
			// Refresh and retry reload only while nothing is loaded, and they request the list
			// view's current page rather than resetting to page 1.
			if (businessList.size() < 1) {
				loadLayout.setVisibility(View.VISIBLE);
				loadOrderList(businessListView.getCurrentPage());
			}
			break;
		}
	}
	
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		// The old orders are cleared and the emptied list is shown right away, before page 1 is
		// requested.
		businessListView.reset();
		businessList.clear();
		if (mAdapter == null){
			
			mAdapter = new MyBusinessAdapter(context, businessList);
			businessListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		
		businessListView.setCurrentPage(1);
		loadOrderList(businessListView.getCurrentPage());
	}
	
	public void loadOrderList(int currentPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		// Status 0 is sent as an empty option; any other value is sent as it is, e.g. status 3
		// sends 3.
		if (status == 0) {
			map.put("option", "");
		} else {
			map.put("option", status);
		}
		map.put("pageNo", currentPage);
		map.put("pageSize", pageSize);
		HttpUtil.get(context, ActionURL.BUSINESS_URL,
				map, new LoadOrderListHandler());
	}
	
	/**
	 * 数据加载
	 */
	private class LoadOrderListHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrderList response = JsonUtil.fromJson(content,
					ResponseOrderList.class);
			switch (response.getStatus()) {
			case 1:
				List<Order> list = response.getOrders();
				businessListView.setPageCount(response.getPageCount());
				
				// The list is cleared before the new page is checked, so a refresh that returns no
				// orders also leaves it empty; a plain load-more appends.
				if(businessListView.isRefreshing() || refresh)
					businessList.clear();
				if (list != null && list.size() > 0){
					businessListView.setVisibility(View.VISIBLE);
					isShowlayout(false, false, false);
					businessList.addAll(list);
					
				}else{
					// With no orders, the list view is hidden and the empty layout shows a
					// status-dependent message.
					isShowlayout(false, false, true);	// 显示无订单信息布局
					businessListView.setVisibility(View.GONE);
					if(status == 4){
						nullTxt.setText("太棒了，游客对您的评价很高哦，赞一个!");
					}else{
						nullTxt.setText("掌柜，生意不好，多宣传宣传!");
					}
				}
				
				// The adapter is created on the first reply if loadFirstPageData has not already
				// created it.
				if (mAdapter == null){
					mAdapter = new MyBusinessAdapter(context, businessList);
					businessListView.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				// Only the first successful reply after startLoadData(true) replaces the list;
				// after a failure the flag stays set for the next reply.
				refresh = false;
				businessListView.update(true);
				break;
			case 88:
				Toast.makeText(context, "登录凭证过期，请重新登录", Toast.LENGTH_SHORT).show();
				// The login screen is started from the view's context, and then updateFailureState
				// sets the overlays.
				context.startActivity(new Intent(context, LoginActivity.class));
				updateFailureState(true);
				break;
			default:
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
				updateFailureState(true);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Failure layouts are set for every error, whether or not HttpUtil already showed a
			// toast for it.
			updateFailureState(true);
		}
		
		private void updateFailureState(boolean isFailLayer) {
			// The failure overlay appears only when nothing is loaded; otherwise the previously
			// loaded orders stay visible.
			if (businessList.isEmpty()) {
				if (isFailLayer) {
					isShowlayout(false, true, false);
				} else {
					isShowlayout(false, false, true);
				}
			} else {
				isShowlayout(false, false, false);
			}
			businessListView.update(false);
		}
	}
	 
	@Override
	public void onRefresh() {
		loadOrderList(businessListView.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		loadOrderList(businessListView.getCurrentPage());
	}

	
	/**
	 * Loads only when refresh is true or nothing is loaded yet. For example, a call with false
	 * after orders have arrived does nothing.
	 */
	public void startLoadData(boolean refresh){
		if (refresh || businessList == null || businessList.size() == 0) {
			this.refresh = refresh;
			isShowlayout(true, false, false);
			businessListView.reset();
			businessList.clear();
			// The list view stays hidden until a reply that contains orders makes it visible
			// again.
			businessListView.setVisibility(View.GONE);
			// mAdapter may still be null before the first reply; in that case the handler creates
			// and attaches one.
			businessListView.setAdapter(mAdapter);
			businessListView.setCurrentPage(1);
			loadOrderList(businessListView.getCurrentPage());
		}
	}
	
	/**
	 * 更改各布局状态
	 * @param isLoadLayout 是否正在加载
	 * @param isLoadFail 是否加载失败
	 * @param isLoadNull 是否为数据为空
	 */
	public void isShowlayout(boolean isLoadLayout, boolean isLoadFail, boolean isLoadNull) {
		loadLayout.setVisibility(isLoadLayout ? View.VISIBLE : View.GONE);
		loadFailLayout.setVisibility(isLoadFail ? View.VISIBLE : View.GONE);
		loadNullLayout.setVisibility(isLoadNull ? View.VISIBLE : View.GONE);
	}
}
