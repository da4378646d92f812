/*
 * Shows a guide's comments in a pull-to-refresh list that loads pages from the server. The
 * XListView calls back onRefresh and onLoadMore, and both send a paged GET through HttpUtil. The
 * inner handler parses the reply, merges it into the shared guideCommentList, and switches between
 * the loading, failure and empty layouts. That one list object is handed to the adapter once and
 * then changed in place. The guide is read back under the key "guide", so callers of newInstance
 * must pass that string as content.
 */
package com.lx.app.user.guide.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.model.Guide;
import com.lx.app.model.GuideComment;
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

public class GuideCommentFragment extends Fragment implements
		XListView.IXListViewListener {
	private Context context;
	private ImageView loadView;
	private AnimationDrawable animationDrawable;
	// 页面元素控件
	private View loadLayout, loadFailLayout, loadNullLayout;
	private XListView commentListView;

	private CommentListAdapter mAdapter;
	private Guide guide;

	private int pageSize = 10;
	/**
	 * Holds comments across pages and is cleared only when a refresh reply arrives, so load-more
	 * replies append to it.
	 */
	private List<GuideComment> guideCommentList = new ArrayList<GuideComment>();

	public static GuideCommentFragment newInstance(String content, Guide guide) {
		GuideCommentFragment fragment = new GuideCommentFragment();
		Bundle args = new Bundle();
		args.putSerializable(content, guide);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_comment,
				container, false);
		context = getActivity();
		guide = (Guide) getArguments().getSerializable("guide");
		initView(view);
		return view;
	}

	public void initView(View view) {
		// 加载动画布局
		loadLayout = view.findViewById(R.id.view_loading);
		loadView = (ImageView) view.findViewById(R.id.load_iv);
		commentListView = (XListView) view.findViewById(R.id.comment_xlist_view);
		
		// 加载失败布局
		loadFailLayout = view.findViewById(R.id.view_load_fail);
		loadNullLayout = view.findViewById(R.id.view_load_null);
		commentListView.setXListViewListener(this);
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		// The loading animation starts as soon as the view is built, and only the failure path
		// below stops it.
		animationDrawable.start();

	}
	private void loadGuideComment(int current) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Without a guide, the request carries only the paging values and no guideId.
		if (guide != null) {
			params.put("guideId", guide.getGuideId());
		}
		params.put("pageNo", current);
		params.put("pageSize", pageSize);
		HttpUtil.get(context, ActionURL.GUIDE_COMMENT, params,
				new LoadGudieCommentHandler());
	}


	@Override
	public void onRefresh() {
		// Refresh and load-more both request the page the list reports as current; the handler
		// uses isRefreshing to decide whether old rows are replaced.
		loadGuideComment(commentListView.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		loadGuideComment(commentListView.getCurrentPage());

	}

	private class LoadGudieCommentHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			ResponseComment responseGuide = JsonUtil.fromJson(response, ResponseComment.class);
			switch (responseGuide.getStatus()) {
			// Status 1 is the only success value; any other status shows a server-error toast and
			// leaves the shown rows as they are.
			case 1:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				commentListView.setVisibility(View.VISIBLE);
				List<GuideComment> guideCommentList1 = responseGuide.getComments();
				// A refresh reply replaces the rows instead of appending, so pulling down twice
				// does not duplicate comments.
				if (commentListView.isRefreshing()) {
					guideCommentList.clear();
				}
				if (guideCommentList1 != null && guideCommentList1.size() > 0) {
					guideCommentList.addAll(guideCommentList1);
				}
				// The empty layout depends on all accumulated rows, not just this page: an empty
				// second page after ten rows keeps it hidden.
				loadNullLayout.setVisibility(guideCommentList.size() == 0 ? View.VISIBLE : View.GONE);
				// The first successful reply creates the adapter over guideCommentList itself;
				// later replies change that same list and only notify.
				if (mAdapter == null) {
					mAdapter = new CommentListAdapter(context, guideCommentList);
					commentListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				commentListView.update(true);
				

				break;
			default:
				Toast.makeText(context, R.string.server_error,
						Toast.LENGTH_LONG).show();
				commentListView.update(false);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
		}

		/**
		 * If rows are already shown, both overlays are hidden so a failed page keeps them visible;
		 * if there are none, networkError picks the failure layout or the empty layout.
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
			loadLayout.setVisibility(View.GONE);
			animationDrawable.stop();
			commentListView.update(false);
		}
	}
}
