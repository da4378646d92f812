/*
 * Shows the member's recharge records as a paged XListView. The list's refresh and load-more
 * callbacks both call loadRechargeHistory with the list's current page. LoadRechargeHistory merges
 * each page into rechargeList, clearing it first while refreshing, and creates the adapter on the
 * first success. It then switches between the loading, empty and failure layouts. The loading
 * animation starts in initView and its layout is hidden when any response arrives.
 */
package com.lx.app.user.wallet.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Recharge;
import com.lx.app.response.ResponseRechargeList;
import com.lx.app.user.wallet.adapter.RechargeHistoryAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 充值历史列表界面
 *
 */
public class RechargeMoneyHistroyActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private MyApplication  instance;
	private Member  member;
	
	private View  loadNullLayout,loadFailLayout,loadLayout;
	private ImageView  loadView;
	private AnimationDrawable  animationDrawable;
	
	private XListView  rechargeListView;
	private RechargeHistoryAdapter  adapter;
	/**
	 * Sent as pageSize with every request; the server's pageCount is handed to the list for
	 * paging.
	 */
	private int  pageSize = 10;
	/**
	 * Passed to the adapter on first success; later pages are added to this list and then the
	 * adapter is notified.
	 */
	private List<Recharge>  rechargeList = new ArrayList<Recharge>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_money_history_list);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
	}
	
	public void initView(){
		rechargeListView = (XListView) findViewById(R.id.recharge_list_view);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadLayout = findViewById(R.id.view_loading);
		rechargeListView.setXListViewListener(this);
		loadView = (ImageView) findViewById(R.id.load_iv);
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		animationDrawable.start();
	}
	
	private class LoadRechargeHistory implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseRechargeList response = JsonUtil.fromJson(content, ResponseRechargeList.class);
			switch(response.getStatus()){
			case 1:{
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				rechargeListView.setPageCount(response.getPageCount());
				List<Recharge> list = response.getRecharges();
				// A refresh replaces the rows with the returned page, while load-more appends it,
				// so page 2 after 10 rows gives up to 20.
				if(rechargeListView.isRefreshing()){
					rechargeList.clear();
				}
				if(list != null && list.size() != 0){
					rechargeList.addAll(list);
				}
				// The empty layout depends on the merged list, so an empty later page still leaves
				// earlier rows showing.
				loadNullLayout.setVisibility(rechargeList.size() == 0 ? View.VISIBLE : View.GONE);
				if(adapter == null){
					adapter = new RechargeHistoryAdapter(context, rechargeList);
					rechargeListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// The success path passes true to update and every failure path passes false.
				rechargeListView.update(true);
				break;
			}
			// Unlike the other screens, status 88 here only shows a toast and does not open the
			// login screen.
			case 88:{
				Toast.makeText(context, "登陆凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				updateFailureState(false);
				break;
			}
			default:{
				Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
				updateFailureState(false);
				break;
			}
			}
		}
		
		/**
		 * The network-error flag matters only when no rows are loaded: true shows the failure
		 * layout and false shows the empty layout. With existing rows, both are hidden and the old
		 * rows stay visible.
		 */
		private void updateFailureState(boolean isNetworkError){
			loadLayout.setVisibility(View.GONE);
			if(rechargeList.isEmpty()){
				if(isNetworkError){
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
					loadLayout.setVisibility(View.GONE);
				}else{
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
					loadLayout.setVisibility(View.GONE);
				}
			}else{
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
			}
			rechargeListView.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
		}
		
	}
	
	/**
	 * pageNo comes from the list itself; this class keeps no page counter.
	 */
	public void loadRechargeHistory(int currentPage){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("pageNo", currentPage);
		map.put("pageSize", pageSize);
		HttpUtil.get(context, ActionURL.RECHARGE_HISTORY_LIST, map, new LoadRechargeHistory());
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more send the same request; which page is fetched is decided by the
		// list's current page.
		loadRechargeHistory(rechargeListView.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		loadRechargeHistory(rechargeListView.getCurrentPage());
	}

}
