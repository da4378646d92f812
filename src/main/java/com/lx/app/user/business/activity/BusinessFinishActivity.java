/*
 * Paged list of finished guide orders. load sends the member's account and token, option 2 and the
 * paging values. LoadHandler parses the reply into ResponseOrderList and either adds orders to
 * orderList, which BusinessAdapter shares, or switches among the loading, failure and empty
 * layouts. The refresh and retry buttons go through loadFirstPageData, which resets the list view
 * to page 1. Pull-to-refresh and load-more request the list view's current page. Application and
 * member are captured once in onCreate, so load relies on a member being logged in when the screen
 * was created.
 */
package com.lx.app.user.business.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.ResponseOrderList;
import com.lx.app.user.business.adapter.BusinessAdapter;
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
 * 接团中已结束
 */
public class BusinessFinishActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	private ImageView loadView;				// 用来加载的图标
	private AnimationDrawable animationDrawable;

	private XListView xlistView;
	/**
	 * Number of orders requested per page, sent as pageSize.
	 */
	private int pageSize = 15;
	
	/**
	 * Passed to the adapter by reference, so it is changed in place and the adapter is notified
	 * rather than replaced.
	 */
	private List<Order> orderList = new ArrayList<Order>();
	private BusinessAdapter mAdapter;
	
	private MyApplication instance;
	private Member member;
	
	private Button againBtn;	// 重新加载按钮
	
	private View loadLayout; 		// 加载布局
	private View loadFailLayout; 	// 数据加载失败显示布局
	private View loadNullLayout; 	// 数据为空布局
	private TextView nullTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_business);
		
		instance = MyApplication.getInstance();
		member = instance.getMember();
		
		initView();
	}
	
	private void initView(){
		xlistView = (XListView) findViewById(R.id.finish_business_list_view);

		xlistView.setXListViewListener(this);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				// Positions are shifted by one for the list view's header row; tapping the first
				// order gives position 1 and reads index 0.
				Order order = orderList.get(postion - 1);
				if (order != null) {
					// 跳转至接团已完成
					Intent intent = new Intent(context, VisitorDetailActivity.class);
					intent.putExtra("orderNum", order.getOrderNum());
					startActivity(intent);
				}
			}
		});
		
		loadLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		nullTxt = (TextView) loadNullLayout.findViewById(R.id.load_data_null);
		loadView = (ImageView) findViewById(R.id.load_iv);
		againBtn = (Button) loadNullLayout.findViewById(R.id.again_load);
		againBtn.setOnClickListener(this);
		findViewById(R.id.refreshBtn).setOnClickListener(this);
		// The image must be set to the animation resource first, so that getDrawable returns an
		// AnimationDrawable that can be cast and started.
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		animationDrawable.start();
	}

	private void load(int pageNum){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		// This screen always sends option 2; only pageNo varies between requests.
		params.put("option", "2");
		params.put("pageNo", pageNum);
		params.put("pageSize", pageSize);
		HttpUtil.get(context, "http://203.0.113.10:8080/lx/appOrderAction2!guideBusinessList.do",
				params, new LoadHandler());
	}
	
	/**
	 * 加载
	 */
	private class LoadHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrderList response = JsonUtil.fromJson(content, ResponseOrderList.class);
			switch (response.getStatus()) {
			case 1:		// 成功
				// The page count from the reply is stored on the list view before the rows are
				// handled.
				xlistView.setPageCount(response.getPageCount());
				List<Order> orders = response.getOrders();
				if(orders != null && orders.size() > 0){
					isShowLayout(false, false, false);
					// During a pull-to-refresh the new page replaces the orders; otherwise it is
					// appended after those already loaded.
					if(xlistView.isRefreshing()){
						orderList.clear();
					}
					orderList.addAll(orders);
					if (mAdapter == null) {
						mAdapter = new BusinessAdapter(context, orderList);
						xlistView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}else{
					// An empty page shows the empty layout with its message, even when orderList
					// still holds orders from earlier pages.
					nullTxt.setText("暂无订单信息");
					isShowLayout(false, false, true);
				}
				// Successful replies end with update(true), while every failure path goes through
				// updateFailureState, which calls update(false).
				xlistView.update(true);
				break;
			case 88:		// 登录凭证过期
				// An expired token leaves any loaded orders on screen and then opens the login
				// screen.
				updateFailureState(true);
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				updateFailureState(true);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// When HttpUtil already showed a toast for this error, the layouts and the list view's
			// state are left untouched.
			if (!HttpUtil.hasShowErrorToast(error)) {
				updateFailureState(true);
			}
		}
		
		/**
		 * With no orders loaded, the failure layout fills the screen, or the empty layout when
		 * isFailLayer is false. With orders loaded, all overlays are hidden so the old list stays
		 * visible. Every caller here passes true.
		 */
		private void updateFailureState(boolean isFailLayer) {
			loadLayout.setVisibility(View.GONE);
			if (orderList.isEmpty() && orderList.size() == 0) {
				if (isFailLayer) {
					isShowLayout(false, true, false);
				} else {
					isShowLayout(false, false, true);
				}
			} else {
				isShowLayout(false, false, false);
			}
			xlistView.update(false);
		}
		
	}
	
	/**
	 * 更改各布局加载状态
	 * @param isShowLoadLayout
	 * @param isShowLoadFail
	 * @param isShowLoadNull
	 */
	public void isShowLayout(boolean isShowLoadLayout, boolean isShowLoadFail, boolean isShowLoadNull) {
		loadFailLayout.setVisibility(isShowLoadFail ? View.VISIBLE : View.GONE);
		loadLayout.setVisibility(isShowLoadLayout ? View.VISIBLE : View.GONE);
		loadNullLayout.setVisibility(isShowLoadNull ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refreshBtn: 		// 刷新
		case R.id.again_load: 		// 重新加载订单信息
			loadFirstPageData();
			break;
		}
	}

	/**
	 * Shows the loading layout, resets the list view and requests page 1. orderList is cleared
	 * only if the list view reports it is refreshing, here and again in LoadHandler.
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		// 清空列表
		xlistView.reset();
		if (xlistView.isRefreshing()) {
			orderList.clear();
		}
		xlistView.setCurrentPage(1);
		load(xlistView.getCurrentPage());
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh and load-more both request whatever page the list view reports as
		// current.
		load(xlistView.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		load(xlistView.getCurrentPage());
	}
	
}
