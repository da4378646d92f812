/*
 * Shows a paged list of the member's orders, fetched with option "2", in an XListView that
 * supports pull-to-refresh and load-more. Every request goes through load(), and its LoadHandler
 * decides which overlay is visible (loading, failure or empty), whether orderList is replaced or
 * appended to, and tells the list whether the update worked. The loading animation starts in
 * initView. Requests come from loadFirstPageData, which the refresh buttons call, and from the
 * list's refresh and load-more callbacks. Tapping a row opens OrderDetailsActivity with that
 * order's number.
 */
package com.lx.app.user.order.activity;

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
import com.lx.app.user.order.adapter.MyOrderAdapter;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderALLFinishActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	/** 加载动画图 */
	private ImageView loadView;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadLayout;
	private TextView nullTxt;
	private Button againBtn;
	private AnimationDrawable animationDrawable;
	private XListView xlistView;
	/**
	 * Sent as pageSize with every request. The server's pageCount is given to the list separately.
	 */
	private int pageSize = 15;
	private MyOrderAdapter mAdapter;
	/**
	 * The same list object is handed to MyOrderAdapter, so changing it and calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	private List<Order> orderList = new ArrayList<Order>();
	private MyApplication instance;
	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_order);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
	}

	private void initView() {
		xlistView = (XListView) findViewById(R.id.finish_order_list_view);
		xlistView.setXListViewListener(this);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are shifted by one, so position 1 maps to orderList index 0. This
				// assumes the list's first position is not an order row.
				Order order = orderList.get(position - 1);
				if (order != null) {
					Intent intent = new Intent(context,
							OrderDetailsActivity.class);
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
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		animationDrawable.start();
	}

	/**
	 * The page number comes from the caller, and the member's account and token from the
	 * application. Every response goes to a new LoadHandler.
	 */
	private void load(int pageNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", "2");
		map.put("pageNo", pageNum);
		map.put("pageSize", pageSize);
		HttpUtil.get(context, "http://203.0.113.10:8080/lx/appOrderAction2!orderList.do", map,
				new LoadHandler());
	}

	/**
	 * The three flags are applied independently. Passing all false hides every overlay and leaves
	 * the list itself showing.
	 */
	public void isShowLayout(boolean isShowLoadLayout, boolean isShowLoadFail,
			boolean isShowLoadNull) {
		loadFailLayout.setVisibility(isShowLoadFail ? View.VISIBLE : View.GONE);
		loadLayout.setVisibility(isShowLoadLayout ? View.VISIBLE : View.GONE);
		loadNullLayout.setVisibility(isShowLoadNull  ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击刷新
		case R.id.refreshBtn:
		case R.id.again_load:
			loadFirstPageData();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the loading overlay and restarts at page 1. orderList is cleared here only if the list
	 * reports it is refreshing. Otherwise, clearing is left to the handler's refreshing check.
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		xlistView.reset();
		if (xlistView.isRefreshing()) {
			orderList.clear();
		}
		xlistView.setCurrentPage(1);
		load(xlistView.getCurrentPage());
	}

	@Override
	public void onRefresh() {
		// Both callbacks request whatever page XListView currently holds, so the page fetched
		// depends on the list's own paging state.
		load(xlistView.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		load(xlistView.getCurrentPage());
	}
	
	private class LoadHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrderList response = JsonUtil.fromJson(content,
					ResponseOrderList.class);
			// Status 1 means success and 88 opens the login screen. Every other status shows a
			// toast and the failure overlay.
			switch (response.getStatus()) {
			case 1:
				xlistView.setPageCount(response.getPageCount());
				List<Order> orders = response.getOrders();
				if (orders != null && orders.size() > 0) {
					isShowLayout(false, false, false);
					// A refresh replaces the rows, while load-more appends: after page 1 (15
					// rows), page 2 with 15 more gives 30. The adapter is created on the first
					// non-empty page only.
					if (xlistView.isRefreshing()) {

						orderList.clear();
					}
					orderList.addAll(orders);
					if (mAdapter == null) {
						mAdapter = new MyOrderAdapter(context,orderList);
						xlistView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// A success with no orders shows the empty overlay and leaves orderList
					// untouched.
					nullTxt.setText("暂无订单信息");
					isShowLayout(false, false, true);
				}
				// Both success outcomes end the list's refresh or load with success.
				xlistView.update(true);

				break;
			case 88:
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
			// Shows the failure state only when HttpUtil has not already put up its own error
			// toast for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				updateFailureState(true);
			}
		}

		/**
		 * 更新加载失败的状态
		 * 
		 * @param network
		 *            是否为网络错误
		 */
		private void updateFailureState(boolean network) {
			// The failure or empty overlay appears only when no orders are loaded yet; with rows
			// present, the list stays visible. Every call in this handler passes true, so the
			// failure overlay is the one chosen.
			loadLayout.setVisibility(View.GONE);
			if (orderList.isEmpty() && orderList.size() == 0) {
				if (network) {// 网络错误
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
}
