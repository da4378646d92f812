/*
 * Shows a paginated list of comments for the guide passed in the intent extra "guide", fetched
 * over HTTP for the logged-in member. onCreate reads the guide and member, binds the views and
 * starts the loading animation. XListView refresh and load-more events both request the list
 * view's current page through loadGuideComment. LoadGudieCommentHandler then merges the results
 * into guideCommentList, which the adapter wraps, switches between the loading, empty and failure
 * layouts, and reports the outcome back to the list view.
 */
package com.lx.app.user.guide.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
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
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 攻略评论
 * 
 */
public class GuideCommentActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * The adapter wraps this same list instance, so the handler changes it in place and then
	 * notifies the adapter rather than replacing the list.
	 */
	private List<GuideComment> guideCommentList = new ArrayList<GuideComment>();
	private CommentListAdapter mAdapter;

	private XListView commentListView;

    private View loadLayout;
    private View loadNullLayout;
    private View loadFailLayout;
    private AnimationDrawable animationDrawable;
    private ImageView loadView;

    private int pageSize = 10;
    private Guide guide;
    private Member member;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_guide); 
        // If the extra is absent, guide stays null and requests are sent without a guideId.
        guide = (Guide)getIntent().getSerializableExtra("guide");
        member = MyApplication.getInstance().getMember();
		initView();
	}

	public void initView() {
        loadLayout = findViewById(R.id.view_loading);
        loadView = (ImageView) findViewById(R.id.load_iv);
        
        commentListView = (XListView) findViewById(R.id.comment_xlist_view);

        loadFailLayout=findViewById(R.id.view_load_fail);
        loadNullLayout=findViewById(R.id.view_load_null);

        // Registers this activity so the list view's pull-to-refresh and load-more gestures call
        // onRefresh and onLoadMore.
        commentListView.setXListViewListener(this);
		
        loadView.setImageResource(R.drawable.load_and_refresh_anim);
        // The cast requires load_and_refresh_anim to be an animation-list drawable, otherwise it
        // throws ClassCastException.
        animationDrawable = (AnimationDrawable) loadView.getDrawable();
        animationDrawable.start(); 
	}

	
	/**
	 * Builds the query parameters: account is added only when a member exists with a non-empty
	 * account, and paging is added on every call, for example pageNo=2 and pageSize=10 for the
	 * second page.
	 */
	private void loadGuideComment(int currentPage){
        Map<String, Object> map = new HashMap<String, Object>();
        if (member!=null){
            String account=member.getAccount();
            if(!TextUtils.isEmpty(account)){
                map.put("account", member.getAccount());
            }
        }
        if(guide!=null){
        	map.put("guideId", guide.getGuideId());
        }
        map.put("pageNo", currentPage);
        map.put("pageSize", pageSize);
        HttpUtil.get(context, ActionURL.GUIDE_COMMENT, map, new LoadGudieCommentHandler());
	}

	@Override
	public void onRefresh() {
		 // The list view decides the page number, so this method and onLoadMore differ only in the
		 // page the view reports.
		 int currentPage = commentListView.getCurrentPage();
		loadGuideComment(currentPage);
	}

	@Override
	public void onLoadMore() {
		int currentPage = commentListView.getCurrentPage();
		loadGuideComment(currentPage);
	}
	
    private class LoadGudieCommentHandler implements HttpResponseHandler{

        @Override
        public void onSuccess(String responseString) throws Exception {
            ResponseComment response = JsonUtil.fromJson(responseString, ResponseComment.class);
            switch (response.getStatus()) {
            case 1: { 
                loadFailLayout.setVisibility(View.GONE);  
                loadLayout.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
                
                List<GuideComment> list = response.getComments();
                // On a refresh the old items are dropped, and on load-more they are kept, so a
                // refresh returning 3 comments leaves exactly 3, while load-more appends to them.
                if (commentListView.isRefreshing()) { 
                    guideCommentList.clear();
                }
                if (list != null && list.size() > 0) {
                    guideCommentList.addAll(list); 
                    
                }

                // The empty view depends on the merged list, so a load-more page with no comments
                // keeps the existing items visible.
                loadNullLayout.setVisibility(guideCommentList.size() == 0 ? View.VISIBLE: View.GONE);
                
                // The adapter is created on the first successful response only; later responses
                // just notify it.
                if (mAdapter == null){
                	mAdapter = new CommentListAdapter(context,guideCommentList);
                	commentListView.setAdapter(mAdapter);
                } else {
                	mAdapter.notifyDataSetChanged();
                }
                
                commentListView.update(true);
                
                break;
            }
            default: {
                // Any status other than 1 counts as a server error: a toast is shown and the
                // layouts are left as they were.
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
                commentListView.update(false);
                break;
            }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Every transport failure is passed on as a network error.
            updateFailureState(true);
        }

        /**
         * 更新失败的状态  如果之前没有数据，会显示相应的失败界面。
         * @param networkError 是否是网络错误 
         */
        private void updateFailureState(boolean networkError){
            // The failure screen appears only when nothing is loaded yet; otherwise both overlays
            // are hidden so the comments already shown stay visible.
            if (guideCommentList.isEmpty()) {  
                if (networkError) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                }else{
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                } 
            }else{ 
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } 
            commentListView.update(false); 
        }
    }
}
