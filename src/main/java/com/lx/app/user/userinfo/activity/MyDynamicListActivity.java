/*
 * Shows the logged-in member's own posts in a paged pull-to-refresh list under a header view, and
 * opens a publish screen for new posts. onRefresh and onLoadMore both call loadData, and
 * LoadDataHandler parses the reply into the shared dynamicList. The handler then switches among
 * the loading, failure and empty layouts and tells the list view whether the request succeeded. A
 * successful return from the publish screen empties the list, resets paging to page 1 and reloads.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.MemberShareinfo;
import com.lx.app.response.Response_MemberShareinfo_List;
import com.lx.app.user.guide.adapter.DynamicAdapter;
import com.lx.app.util.Bimp;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.DynamicHeadView;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的动态列表
 *
 */
public class MyDynamicListActivity extends BaseActivity implements XListView.IXListViewListener {

    private MyApplication instance;
    private Member member;

    /**
     * Request code for the publish screen; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private static final int ADD_PUBLISH_REQUEST = 0x04c7;

    XListView dynamicListView;
    private View loadFailLayout;
    private View loadNullLayout;
    private View loadLayout;

    private ImageView loadView;
    private AnimationDrawable animationDrawable;

    /**
     * Backing list handed to DynamicAdapter by reference, so it is only ever cleared or appended
     * in place and then followed by notifyDataSetChanged.
     */
    private List<MemberShareinfo> dynamicList = new ArrayList<MemberShareinfo>();
    private DynamicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic_list);
        instance = MyApplication.getInstance();
        // Read once at creation and used by loadData and the handler for account, id, logo and
        // nickname, so a null member here makes loadData throw.
        member = instance.getMember();
        initView();
    }


    private void initView() {
        loadLayout = findViewById(R.id.view_loading);
        loadView = (ImageView) findViewById(R.id.load_iv);
        dynamicListView = (XListView) findViewById(R.id.dynamic_xlist_view);
        dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion,
                                    long id) {
            }
        });
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);

        dynamicListView.setXListViewListener(this);

        findViewById(R.id.add_publish_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 清空bitmap缓冲中的图片
                        Bimp.bmp.clear();
                        Bimp.drr.clear();
                        Intent intent = new Intent(context,
                                PublishTalkActivity.class);
                        startActivityForResult(intent, ADD_PUBLISH_REQUEST);
                    }
                });

        // The animation started here keeps running while loadLayout is visible; every response
        // branch and the failure path hide loadLayout.
        loadView.setImageResource(R.drawable.load_and_refresh_anim);
        animationDrawable = (AnimationDrawable) loadView.getDrawable();
        animationDrawable.start();
        DynamicHeadView view=new DynamicHeadView(context);
        // The header is added before any adapter is set, since setAdapter only happens later in
        // the response handler, an order older ListView versions require.
        dynamicListView.addHeaderView(view);
    }


    /**
     * Requests one page of this member's posts, ten per page; pageNo goes as an int while pageSize
     * is sent as the string "10".
     */
    public void loadData(int pageNo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", member.getAccount());
        params.put("access_token", instance.getAccessToken());
        params.put("memberId", member.getMemberId());
        params.put("pageNo", pageNo);
        params.put("pageSize", "10");
        HttpUtil.get(context, ActionURL.DYNAMIC_LIST_URL, params, new LoadDataHandler());
    }

    private class LoadDataHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String jsonData) throws Exception {
            Response_MemberShareinfo_List response = JsonUtil.fromJson(jsonData, Response_MemberShareinfo_List.class);
            // Status 1 means success, 88 means the login credential expired, and anything else is
            // shown as a server error.
            switch (response.getStatus()) {
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                    List<MemberShareinfo> list = response.getShareinfos();
                    dynamicListView.setPageCount(response.getPageCount());
                    // A refresh replaces the contents while load-more appends. For example, after
                    // two pages (20 items) a refresh leaves only the 10 items of the page just
                    // fetched.
                    if (dynamicListView.isRefreshing()) {
                        dynamicList.clear();// 先清空原先对象 再装新数据
                    }
                    if (list != null && list.size() > 0) {
                    	List<MemberShareinfo> shareList=new ArrayList<MemberShareinfo>();
                        for (int i = 0, len = list.size(); i < len; i++) {
                            MemberShareinfo shareinfo = list.get(i);
                            // Every item gets the current member's logo and nickname, because the
                            // request asked for this member's own posts.
                            shareinfo.setHeadLogo(member.getLogoPicPath());
                            shareinfo.setNickName(member.getNickName());
                            shareList.add(shareinfo);
                        }
                        dynamicList.addAll(shareList);
                    }

                    // The empty layout depends on the accumulated list, not this page, so an empty
                    // later page keeps earlier items visible.
                    loadNullLayout.setVisibility(dynamicList.size() != 0 ? View.GONE
                            : View.VISIBLE);
                    // The adapter is created lazily on the first successful response and reused
                    // afterwards.
                    if (adapter == null) {
                        adapter = new DynamicAdapter(context, dynamicList);
                        dynamicListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    dynamicListView.update(true);
                    break;
                // An expired credential opens LoginActivity but keeps this screen on the stack.
                case 88:
                    loadLayout.setVisibility(View.GONE);
                    Toast.makeText(context, "登录凭证过期，请重新登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                    dynamicListView.update(false);
                    break;
                default:
                    loadLayout.setVisibility(View.GONE);
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
                    dynamicListView.update(false);
            }
        }

        @Override
        public void onFailure(Throwable arg0) {
            updateFailureState(true);
        }

        /**
         * With no items loaded, one of the two status layouts is shown; once items exist, both are
         * hidden so the old list stays on screen.
         */
        private void updateFailureState(boolean networkError) {
            loadLayout.setVisibility(View.GONE);
            if (dynamicList.isEmpty()) {
                if (networkError) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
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

    @Override
    public void onRefresh() {
        // The handler tells refresh from load-more only through isRefreshing(), so this call
        // passes the page unchanged.
        loadData(dynamicListView.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Uses the same call as refresh; which page is fetched depends on the list view's own page
        // tracking.
        loadData(dynamicListView.getCurrentPage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PUBLISH_REQUEST && resultCode == RESULT_OK) {
            // Old items are cleared and the adapter notified before reloading, so stale posts
            // don't show while page 1 is fetched.
            dynamicListView.reset();
            dynamicList.clear();
            if (adapter == null) {
                adapter = new DynamicAdapter(context, dynamicList);
                dynamicListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            dynamicListView.setCurrentPage(1);
            loadData(dynamicListView.getCurrentPage());
        }
    }

}
