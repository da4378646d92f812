/*
 * Lists the members the signed-in user follows, page by page, in an XListView. Its pull-to-refresh
 * and load-more callbacks both request the page that the list view reports as current.
 * LoadAttentionList parses each reply into a ResponseMemberList, replaces memberList on a refresh
 * and appends to it otherwise, then tells the list view whether the load succeeded. Tapping a row
 * opens GuideDetailNewActivity for that member.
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
import com.lx.app.response.ResponseMemberList;
import com.lx.app.user.guide.activity.GuideDetailNewActivity;
import com.lx.app.user.userinfo.adapter.MyAttentionListAdapter;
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
 * 我的关注列表
 */
public class MyAttentionActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Shared with mAdapter by reference, so it is cleared and extended in place rather than
     * replaced.
     */
    private List<Member> memberList = new ArrayList<Member>();

    /**
     * Sent with every request; the server's pageCount is handed to the list view.
     */
    private int pageSize = 10;

    private MyApplication instance;

    private Member member;

    private View loadLayout;

    // 显示加载数据失败的布局
    private View loadFailLayout;

    // 没有加载数据时的布局
    private View loadNullLayout;

    // 进度条
    private ImageView loadView;
    // 加载动画
    private AnimationDrawable animationDrawable;
    private XListView attentionListView;
    private MyAttentionListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        instance = MyApplication.getInstance();
        member = instance.getMember();
        initView();
    }

    public void initView() {
        loadLayout = findViewById(R.id.view_loading);
        loadView = (ImageView) findViewById(R.id.load_iv);
        attentionListView = (XListView) findViewById(R.id.attention_xlist_view);
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        attentionListView.setXListViewListener(this);
        attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one above list indexes, so position 1 maps to memberList index
                // 0.
                Member member =memberList.get(position-1);
                if(member!=null){
                    Intent intent = new Intent(context, GuideDetailNewActivity.class);
                    intent.putExtra("type", "1");
                    // The member id is sent as a String by concatenation, together with type "1".
                    intent.putExtra("memberId", member.getMemberId() + "");
                    startActivity(intent);
                }
            }
        });

        // 加载的动画显示
        loadView.setImageResource(R.drawable.load_and_refresh_anim);
        animationDrawable = (AnimationDrawable) loadView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Account and token come from the member and application captured in onCreate; currentPage
     * comes from the list view.
     */
    public void loadAttentionList(int currentPage) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", member.getAccount());
        params.put("access_token", instance.getAccessToken());
        params.put("pageNo", currentPage);
        params.put("pageSize", pageSize);
        HttpUtil.get(context, ActionURL.ATTENTION_LIST, params, new LoadAttentionList());
    }

    @Override
    public void onRefresh() {
        // Both callbacks pass getCurrentPage(), so the page fetched depends on how XListView sets
        // its current page before each call.
        loadAttentionList(attentionListView.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        loadAttentionList(attentionListView.getCurrentPage());
    }

    private class LoadAttentionList implements HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            ResponseMemberList responseMemberList = JsonUtil.fromJson(content, ResponseMemberList.class);
            // Status 1 is success, and 88 means the login token is no longer valid, which opens
            // LoginActivity. Any other status shows the server-error string. Every non-success
            // path calls update(false).
            switch (responseMemberList.getStatus()) {
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                    attentionListView.setPageCount(responseMemberList.getPageCount());
                    List<Member> memberList1 = responseMemberList.getMembers();
                    // A refresh clears the list before adding the new page, while a load-more
                    // keeps the earlier pages.
                    if (attentionListView.isRefreshing()) {
                        memberList.clear();
                    }
                    if (null != memberList1 && memberList1.size() > 0) {
                        memberList.addAll(memberList1);
                    }
                    // The empty layout follows the combined list, so an empty later page does not
                    // show it while earlier rows remain.
                    loadNullLayout.setVisibility(memberList.size() == 0 ? View.VISIBLE : View.GONE);
                    // The adapter is created on the first successful reply and only notified after
                    // that.
                    if (mAdapter == null) {
                        mAdapter = new MyAttentionListAdapter(context, memberList);
                        attentionListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    attentionListView.update(true);
                    break;
                case 88:
                    Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                    loadLayout.setVisibility(View.GONE);
                    attentionListView.update(false);
                    break;
                default:
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
                    loadLayout.setVisibility(View.GONE);
                    attentionListView.update(false);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
        }

        /**
         * 更新加载状态
         * 
         * @param isFailureState true-加载失败 false-暂无数据
         */
        private void updateFailureState(boolean isFailureState) {
            loadLayout.setVisibility(View.GONE);
            // Loaded rows are kept visible: with a non-empty list, both overlays are hidden
            // whatever the flag. With an empty list, true shows the failed layout and false shows
            // the empty layout.
            if (memberList.isEmpty()) {
                if (isFailureState) {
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
            attentionListView.update(false);
        }
    }

}
