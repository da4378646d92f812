/*
 * Shows the member's earnings history as a paged XListView, switching between loading, failure and
 * empty placeholder views. XListView's refresh and load-more callbacks both call
 * loadEarningsHistroy with the list view's current page. The response handler then either replaces
 * or extends earningList, the list shared with EarningAdapter. initView starts the loading
 * animation, and the handler hides or shows the placeholders for each result.
 */
package com.lx.app.user.wallet.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Earnings;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseEarningsList;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.wallet.adapter.EarningAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EarningsHistoryActivity extends BaseActivity implements XListView.IXListViewListener {

	private MyApplication instance;
	private Member member;
	private XListView earningsListView;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadLayout;
	private ImageView loadView;
	/**
	 * Backing list shared with the adapter; it is changed in place so that notifyDataSetChanged
	 * picks up new rows.
	 */
	private List<Earnings> earningList = new ArrayList<Earnings>();
	private EarningAdapter adapter;
	/**
	 * Rows requested per page, sent as pageSize with every request.
	 */
	private int pageSize = 10;
	private AnimationDrawable animationDrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earnings_history);

		instance = MyApplication.getInstance();
		member = instance.getMember();
		
		initView();
	}

	public void initView() {
		loadLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadView = (ImageView) findViewById(R.id.load_iv);
		earningsListView = (XListView) findViewById(R.id.earning_list_view);
		earningsListView.setXListViewListener(this);
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		animationDrawable.start();
	}

	/**
	 * The page number comes straight from the caller; the map holds Objects so pageNo and pageSize
	 * go to HttpUtil as integers.
	 */
	public void loadEarningsHistroy(int currentPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("pageNo", currentPage);
		map.put("pageSize", pageSize);
		HttpUtil.get(context, ActionURL.EARNINGS_HISTORY, map, new LoadEarningsHistroy());
	}

	private class LoadEarningsHistroy implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseEarningsList response = JsonUtil.fromJson(content, ResponseEarningsList.class);
			switch (response.getStatus()) {
			// Status 1 hides the loading and failure views and passes pageCount to the list view.
			// Rows are cleared only while refreshing, so a refresh replaces old data and a
			// load-more appends to it. For example, with 10 rows shown, a refresh returning 4
			// leaves 4 rows, while a load-more returning 4 leaves 14.
			case 1:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				earningsListView.setPageCount(response.getPageCount());
				List<Earnings> list = response.getEarningss();
				if (earningsListView.isRefreshing()) {
					earningList.clear();
				}
				if (list != null && list.size() != 0) {
					earningList.addAll(list);
				}
				// The empty view is decided on the merged list, so an empty later page does not
				// hide rows loaded earlier.
				loadNullLayout.setVisibility(earningList.size() == 0 ? View.VISIBLE : View.GONE);
				// The adapter is created and attached on the first successful load; later loads
				// only notify it.
				if (adapter == null) {
					adapter = new EarningAdapter(context, earningList);
					earningsListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// update is called on every outcome: true here, false from updateFailureState.
				earningsListView.update(true);
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效，请重新登录", Toast.LENGTH_LONG).show();
				startActivity(new Intent(context, LoginActivity.class));
				updateFailureState(true);
				break;
			default:
				Toast.makeText(context, "获取失败", Toast.LENGTH_LONG).show();
				updateFailureState(true);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
		}

		/**
		 * If rows are already shown, all placeholders are hidden so existing data stays visible.
		 * With no rows, networkError chooses the failure view over the empty view.
		 */
		private void updateFailureState(boolean networkError) {
			if (earningList.isEmpty()) {
				if (networkError) {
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
			earningsListView.update(false);
		}
	}

	@Override
	public void onRefresh() {
		loadEarningsHistroy(earningsListView.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		loadEarningsHistroy(earningsListView.getCurrentPage());
	}
}
