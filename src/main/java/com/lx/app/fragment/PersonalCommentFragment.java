/*
 * Shows a guide's comments in a paged pull-to-refresh list above a horizontal strip of the guide's
 * photos. onCreateView finds the list and placeholder views and makes this fragment the list's
 * listener. update() stores the guide, fills the photo strip and shows the list, but it does not
 * fetch comments. Both refresh and load-more call loadGuideComment with the list's current page.
 * The handler then merges each page into guideCommentList, which CommentListAdapter shares, and
 * toggles the failure and empty placeholders.
 */
package com.lx.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.ImageDetailsActivity;
import com.lx.app.adapter.ImageAdapter;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.GuideComment;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseComment;
import com.lx.app.user.guide.adapter.CommentListAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.HorizontalListView;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCommentFragment extends PersonalFragment implements XListView.IXListViewListener {

    private CommentListAdapter mAdapter;
    private XListView commentListView;
    /**
     * The same instance is handed to CommentListAdapter, and the handler clears and fills it in
     * place so the adapter sees every change; reassigning it would detach the adapter.
     */
    private List<GuideComment> guideCommentList = new ArrayList<GuideComment>();
    private View layout;
    private Context context;
    private View loadFailLayout;
    private View loadNullLayout;
    private Guide guide;
    private Member member;
    private int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("mytag", "createView");
        context = getActivity();
        layout = inflater.inflate(R.layout.fragment_comment_info, null);
        // Read once when the view is created and used only to add the account parameter.
        member = MyApplication.getInstance().getMember();
        initListView();
        return layout;
    }

    public void initView() {
        Log.e("mytag", "initView");
        // update() can arrive before onCreateView has inflated layout, and the strip is skipped in
        // that case; when it runs, guide and its member must be non-null because both are
        // dereferenced.
        if (layout != null) {
            HorizontalListView listView = (HorizontalListView) layout.findViewById(R.id.horizontalListView1);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {
                    // Copied into a new ArrayList because putStringArrayListExtra takes an
                    // ArrayList.
                    List<String> list = new ArrayList<String>();
                    List<String> picPaths = guide.getMember().getSelfPicPaths();
                    for (int i = 0; i < picPaths.size(); i++) {
                        list.add(picPaths.get(i));
                    }
                    Intent intent = new Intent(context, ImageDetailsActivity.class);
                    intent.putExtra("image_position", postion);
                    intent.putStringArrayListExtra("imagelist", (ArrayList<String>) list);
                    startActivity(intent);
                }
            });
            ImageAdapter adapter = new ImageAdapter(context, guide.getMember().getSelfPicPaths());
            listView.setAdapter(adapter);
        }
    }

    public void initListView() {
        Log.e("mytag", "initListView");
        commentListView = (XListView) layout.findViewById(R.id.comment_list_view);
        loadFailLayout = layout.findViewById(R.id.view_load_fail);
        loadNullLayout = layout.findViewById(R.id.view_load_null);
        View againLoadBtn = layout.findViewById(R.id.again_load);
        // The retry button is hidden, so the failure view offers no reload action here.
        againLoadBtn.setVisibility(View.GONE);
        commentListView.setXListViewListener(this);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    public void loadGuideComment(int currentPage) {
        Log.e("mytag", "loadGuideComment");
        Map<String, Object> map = new HashMap<String, Object>();
        // account is sent only for a member with a non-empty account, and guideId only once
        // update() has supplied a guide.
        if (member != null) {
            String account = member.getAccount();
            if (!TextUtils.isEmpty(account)) {
                map.put("account", member.getAccount());
            }
        }
        if (guide != null) {
            map.put("guideId", guide.getGuideId());
        }
        // The page number comes from XListView, so paging state lives in the list widget, not in
        // this fragment.
        map.put("pageNo", currentPage);
        map.put("pageSize", pageSize);
        HttpUtil.get(context, ActionURL.GUIDE_COMMENT, map, new LoadGudieCommentHandler(), "正在加载...");
    }

    private class LoadGudieCommentHandler implements HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            ResponseComment response = JsonUtil.fromJson(content, ResponseComment.class);
            switch (response.getStatus()) {
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    commentListView.setVisibility(View.VISIBLE);
                    List<GuideComment> list = response.getComments();
                    // A refresh replaces the old data and load-more appends to it: with 10
                    // comments held, a load-more page of 10 leaves 20, while a refresh returning
                    // 10 leaves 10.
                    if (commentListView.isRefreshing()) {
                        guideCommentList.clear();
                    }
                    if (list != null && list.size() > 0) {
                        guideCommentList.addAll(list);
                    }
                    // The empty placeholder depends on the accumulated list, not on this page, so
                    // an empty later page keeps earlier comments on screen.
                    loadNullLayout.setVisibility(guideCommentList.size() == 0 ? View.VISIBLE : View.GONE);
                    // The adapter is created on the first successful load; later loads only notify
                    // it because it already wraps guideCommentList.
                    if (mAdapter == null) {
                        mAdapter = new CommentListAdapter(context, guideCommentList);
                        commentListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Passes true on this success path and false on the error paths below.
                    commentListView.update(true);
                    break;
                default:
                    // Any status other than 1 keeps the current comments and placeholders and only
                    // shows a server-error toast.
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
                    commentListView.update(false);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
        }

        /**
         * Placeholders appear only when nothing is listed: the failure view for a network error,
         * otherwise the empty view; with comments already shown, both are hidden so the old list
         * stays visible.
         */
        private void updateFailureState(boolean networkError) {
            if (guideCommentList.isEmpty()) {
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
            commentListView.update(false);
        }
    }

    /**
     * 更新向导信息
     */
    @Override
    public void update(Guide guide) {
        Log.e("mytag", "update " + guide);
        this.guide = guide;
        initView();
        // commentListView exists only after onCreateView, and that is what the layout check
        // guards.
        if (layout != null) {
            commentListView.setVisibility(View.VISIBLE);
        }
    }

    public void onRefresh() {
        Log.e("mytag", "onrefresh");
        // Refresh and load-more send the same request, and the page they ask for is whatever
        // XListView reports.
        loadGuideComment(commentListView.getCurrentPage());
    }

    public void onLoadMore() {
        Log.e("mytag", "onloadMore");
        loadGuideComment(commentListView.getCurrentPage());
    }
}
