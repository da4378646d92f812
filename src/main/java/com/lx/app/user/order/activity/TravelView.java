/*
 * A LinearLayout that shows one paged list of the signed-in member's orders, filtered by a status
 * code, with loading, failure and empty panels around it. startLoadData resets to page 1 and calls
 * loadOrderList, which sends an HTTP GET with account, token, status option and page number.
 * LoadOrderListHandler parses the reply, fills the shared orderList and picks which panel is
 * visible. Pull-to-refresh, load-more and both retry buttons all call loadOrderList again with the
 * list view's current page.
 */
package com.lx.app.user.order.activity;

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
import com.lx.app.user.order.adapter.MyTravelAdapter;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelView extends LinearLayout implements XListView.IXListViewListener, View.OnClickListener {
	XListView orderListView;
	private View loadFailLayout;
	private AnimationDrawable animationDrawable;
	private ImageView iv_load;
	private View loadLayout, loadNullLayout;
	private TextView nullTxt;
	private Button againBtn, refreshBtn;
	private int pageSize = 10;
	/**
	 * Set by startLoadData and reset after a successful reply, so only the first reply after a
	 * forced reload clears old rows.
	 */
	private boolean refresh = false;
	private MyTravelAdapter mAdapter;
	private Context context;
	/**
	 * Handed to the adapter on first success, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<Order> orderList = new ArrayList<Order>();
	private int status;
	private MyApplication instance;
	private Member member;

	public TravelView(Context context, int status) {
		super(context);
		this.context = context;
		this.status = status;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
	}

	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_travel, this);
		orderListView = (XListView) findViewById(R.id.order_xlist_view);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		nullTxt = (TextView) loadNullLayout.findViewById(R.id.load_data_null);
		againBtn = (Button) loadNullLayout.findViewById(R.id.again_load);
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		orderListView.setXListViewListener(this);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions here run one ahead of orderList, so position 1 maps to index 0.
				Order order = orderList.get(position - 1);
				if (order != null) {
					Intent intent = new Intent(context, OrderDetailsActivity.class);
					intent.putExtra("orderNum", order.getOrderNum());
					((Activity) context).startActivityForResult(intent, 789);
				}
			}
		});
		iv_load = (ImageView) findViewById(R.id.load_iv);
		iv_load.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) iv_load.getDrawable();
		animationDrawable.start();
		refreshBtn.setOnClickListener(this);
		againBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.again_load:
		case R.id.refreshBtn:
			// Retry only fetches while no orders are shown; taps are ignored once rows exist.
			if (orderList.size() < 1) {
				loadLayout.setVisibility(View.VISIBLE);
				loadOrderList(orderListView.getCurrentPage());
			}
			break;
		}
	}

	public void loadOrderList(int select) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		// Status 0 sends an empty option, giving an unfiltered list; any other status is sent as
		// the filter.
		if (status == 0) {
			map.put("option", "");
		} else {
			map.put("option", status);
		}
		map.put("pageNo", select);
		map.put("pageSize", pageSize);
		HttpUtil.get(context, ActionURL.ORDER_LIST, map, new LoadOrderListHandler());

	}

	private class LoadOrderListHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrderList response = JsonUtil.fromJson(content, ResponseOrderList.class);
			switch (response.getStatus()) {
			case 1:
				orderListView.setPageCount(response.getPageCount());
				List<Order> list = response.getOrders();
				// Clearing before the empty check makes a refresh with no orders leave the list
				// empty; otherwise the new page is appended to earlier pages.
				if (orderListView.isRefreshing() || refresh) {
					orderList.clear();
				}
				if (list != null && list.size() > 0) {
					isShowLayout(false, false, false);
					orderListView.setVisibility(View.VISIBLE);
					orderList.addAll(list);
				} else {
					isShowLayout(false, false, true);
					orderListView.setVisibility(View.GONE);
					// Status 4 gets its own empty message; every other status shares the generic
					// one.
					if (status==4) {
						nullTxt.setText("太棒了，你完成了对所有达人的评价，赞一个");
					}else {
						nullTxt.setText("哎呦，订单空空,加油哦");
					}
				}
				// The adapter is built once over orderList; later replies only notify it of
				// changes.
				if (mAdapter == null) {
					mAdapter = new MyTravelAdapter(context, orderList, status);
					orderListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				refresh = false;
				orderListView.update(true);
				break;
			/** access token 过期 **/
			case 88:
				Toast.makeText(context, "登录凭证过期，请重新登录", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, LoginActivity.class));
				// With no rows this shows the failure panel; with rows it hides all panels and
				// keeps them.
				updateFailureState(true);
				break;
			default:
				isShowLayout(false, true, false);
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
				orderListView.update(false);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
		}

		/**
		 * Example: a failure while 10 orders are shown hides every panel, while one with none
		 * shown reveals the failure panel, or the empty panel if isNetWorkError is false.
		 */
		private void updateFailureState(boolean isNetWorkError) {
			if (orderList.isEmpty()) {
				if (isNetWorkError) {
					isShowLayout(false, true, false);
				} else {
					isShowLayout(false, false, true);
				}
			} else {
				isShowLayout(false, false, false);
			}
			// Ends the list view's refresh or load-more state in the failed mode.
			orderListView.update(false);
		}

	}

	/**
	 * 根据参数控制各布局的显示
	 * */
	public void isShowLayout(boolean isShowLoadLayout, boolean isShowLoadFail, boolean isShowLoadNull) {
		loadFailLayout.setVisibility(isShowLoadFail ? View.VISIBLE : View.GONE);
		loadLayout.setVisibility(isShowLoadLayout ? View.VISIBLE : View.GONE);
		loadNullLayout.setVisibility(isShowLoadNull ? View.VISIBLE : View.GONE);
	}

	public void startLoadData(boolean refresh) {
		// A non-forced call only loads when the list is empty, so showing this view again keeps
		// the rows already fetched.
		if (refresh || orderList == null || orderList.size() == 0) {
			this.refresh = refresh;
			isShowLayout(true, false, false);
			orderListView.reset();
			orderListView.setVisibility(View.GONE);
			orderList.clear();
			// Rebinding the adapter, which is still null before the first success, makes the list
			// view reflect the cleared list.
			orderListView.setAdapter(mAdapter);
			orderListView.setCurrentPage(1);
			loadOrderList(orderListView.getCurrentPage());
		}

	}

	@Override
	public void onRefresh() {
		// Both callbacks rely on XListView having set its current page before calling back; the
		// handler then replaces or appends according to isRefreshing.
		loadOrderList(orderListView.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		loadOrderList(orderListView.getCurrentPage());
	}

}
