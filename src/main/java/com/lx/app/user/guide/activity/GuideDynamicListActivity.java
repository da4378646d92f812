/*
 * Shows a paged list of one member's shared posts. The list is fetched by memberId and stamped
 * with the head image path and nickname passed in the Intent. XListView's pull-to-refresh and
 * load-more callbacks both call loadData with the list view's current page. LoadDataHandler merges
 * each page into dynamicList, which DynamicAdapter shares, and switches between the loading,
 * failure and empty layouts. onCreate itself sends no request. Returning from
 * VisitorCommentActivity with RESULT_OK resets to page 1 and reloads.
 */
package com.lx.app.user.guide.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.MemberShareinfo;
import com.lx.app.response.Response_MemberShareinfo_List;
import com.lx.app.user.guide.adapter.DynamicAdapter;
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
 * 用户个人的动态列表
 */
public class GuideDynamicListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Used when opening VisitorCommentActivity; onActivityResult reloads only for this request
	 * code.
	 */
	private static final int REQUEST_CODE = 1526;
	XListView dynamicListView;   //动态列表
	private List<MemberShareinfo> dynamicList = new ArrayList<MemberShareinfo>();
	private MyApplication instance;
	private Member member;
	private DynamicAdapter adapter;
	private String path;
	private String nickName;
	private int memberId;
	private AnimationDrawable animationDrawable;
	private View loadLayout,loadFailLayout,loadNullLayout;
	private ImageView loadView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_dynamic);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		path=getIntent().getStringExtra("path");
		nickName=getIntent().getStringExtra("nickName");
		// memberId falls back to 0 when the extra is missing; path and nickName may be null and
		// are still stamped onto every item.
		memberId=getIntent().getIntExtra("memberId", 0);
		initView();
		
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		loadLayout = findViewById(R.id.view_loading);
		loadView = (ImageView) findViewById(R.id.load_iv);
		dynamicListView = (XListView)findViewById(R.id.dynamic_xlist_view);
		loadFailLayout =findViewById(R.id.view_load_fail);
		loadNullLayout =findViewById(R.id.view_load_null);
		dynamicListView.setXListViewListener(this);
		dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Adapter positions are shifted by one against dynamicList: position 1 maps to
				// dynamicList.get(0).
				MemberShareinfo memberShareinfo = dynamicList.get(position-1);

				Intent intent = new Intent(context, VisitorCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("memberShareinfo", memberShareinfo);
				intent.putExtras(bundle);
				startActivityForResult(intent,REQUEST_CODE);
			}
		});
		// The loading animation runs from here until a response hides loadLayout.
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		animationDrawable.start();
		TextView titleTxt = (TextView)findViewById(R.id.title_txt);
		titleTxt.setText(nickName+"的动态");
	}

	/**
	 * 加载数据
	 */
	public void loadData(final int currentPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		// account and access_token are sent only for a logged-in member; anonymous viewers request
		// by memberId alone.
		if(member != null){
			map.put("account", member.getAccount());
			map.put("access_token", instance.getAccessToken());
		}
		map.put("memberId", memberId);	
		map.put("pageNo", currentPage);
		map.put("pageSize", "10");
		
		HttpUtil.get(context, ActionURL.DYNAMIC_LIST_URL, map,new LoadDataHandler());
	}

	/**
	 * 下拉刷新 
	 */
	@Override
	public void onRefresh() {
		// Refresh and load-more send the same call; which page number is sent depends on the
		// XListView's own page counter.
		loadData(dynamicListView.getCurrentPage());
	}

	/**
	 * 加载更多（上拉）
	 */
	@Override
	public void onLoadMore() {
		loadData(dynamicListView.getCurrentPage());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is cleared first because this reload is not a pull refresh, so the handler
		// would otherwise append page 1 after the old items.
		if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE){
			dynamicList.clear();
			
			dynamicListView.setCurrentPage(1);
			
			loadData(dynamicListView.getCurrentPage());
		}
	}
	
	/**
	 * 加载数据处理
	 */
	private class LoadDataHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response_MemberShareinfo_List response = JsonUtil.fromJson(content,
					Response_MemberShareinfo_List.class);
			// Status 1 is success, 88 is an expired login, and anything else is treated as a
			// server error.
			switch (response.getStatus()) {
			// 成功获取数据
				case 1: 
					loadFailLayout.setVisibility(View.GONE);
					loadLayout.setVisibility(View.GONE);
					List<MemberShareinfo> list = response.getShareinfos();
					// The page count lets the list view decide whether more pages can be loaded.
					dynamicListView.setPageCount(response.getPageCount());
					// A pull refresh replaces the list, while load-more appends the new page after
					// the existing items.
					if (dynamicListView.isRefreshing()) {
						dynamicList.clear();
					}
					if (list != null && list.size() > 0) {
						List<MemberShareinfo> templist = new ArrayList<MemberShareinfo>();
						for(int i=0; i<list.size(); i++) {
							MemberShareinfo model = list.get(i);
							// Every post belongs to the viewed member, so each one gets the head
							// path and nickname from the Intent.
							model.setHeadLogo(path);
							model.setNickName(nickName);
							templist.add(model);
						}
						dynamicList.addAll(templist);
					}
					// The empty view depends on the merged total, so an empty page 2 after a full
					// page 1 keeps it hidden.
					loadNullLayout.setVisibility(dynamicList.size() == 0 ? View.VISIBLE : View.GONE);
					// The adapter is created on the first success over dynamicList itself, so
					// later merges only need a notify.
					if (adapter == null) {
						adapter = new DynamicAdapter(context, dynamicList);
						dynamicListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					dynamicListView.update(true);
					break;
				case 88:
					Toast.makeText(context, "登录凭证过期，请重新登录",
							Toast.LENGTH_SHORT).show();
					// The login screen is opened on top, and this list falls back to the failure
					// layout.
					startActivity(new Intent(context, LoginActivity.class));
					updateFailureState(true);
					break;
				default:
					Toast.makeText(context, R.string.server_error,
							Toast.LENGTH_LONG).show();
					updateFailureState(true);
					break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
		}

		/**
		 * Hides the loading view. If items are already shown, both overlays stay hidden so old
		 * content remains visible. For an empty list, isNetworkErr picks the failure layout or the
		 * empty layout.
		 */
		private void updateFailureState(final boolean isNetworkErr){
			loadLayout.setVisibility(View.GONE);
			if (dynamicList.isEmpty()) {
				if (isNetworkErr) {// 网络错误
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				} else {// 无数据
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			}
			dynamicListView.update(false);
		}
	}

}
