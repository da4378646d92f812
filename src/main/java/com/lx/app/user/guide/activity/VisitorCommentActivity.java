/*
 * Shows one shared post, which the caller passes as the "memberShareinfo" intent extra, with a
 * paged list of its comments, and lets the logged-in member add a comment or a like. XListView's
 * refresh and load-more callbacks both call loadComment with the list's current page, and
 * LoadCommentHandler either replaces or extends the shared comment list before creating or
 * notifying the adapter. A successful comment clears the list and reloads page 1. A successful
 * like only raises the count shown in zanTxt, without asking the server again. Every request
 * carries the member account and access token from MyApplication, and status 88 in any reply opens
 * LoginActivity.
 */
package com.lx.app.user.guide.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.MemberShareinfo;
import com.lx.app.model.MemberShareinfoComment;
import com.lx.app.response.Response;
import com.lx.app.response.Response_MemberShareinfo_Comment;
import com.lx.app.response.Response_MemberShareinfo_Comment_List;
import com.lx.app.user.guide.adapter.MemberCommentListAdapter;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.CommentDetailView;
import com.lx.app.view.dialog.CommentDialog;
import com.lx.app.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorCommentActivity  extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Application singleton that supplies the logged-in member and the access token sent with
	 * every request.
	 */
	private MyApplication instance;
	
	/**
	 * Sent as pageSize on each list request; the total page count comes back from the server.
	 */
	private int pageSize = 10;

	private XListView listView;

	/**
	 * Backing list handed to the adapter; handlers change it in place and then notify, so this
	 * object is never replaced.
	 */
	private List<MemberShareinfoComment> list = new ArrayList<MemberShareinfoComment>();

	/**
	 * Stays null until the first successful list load creates it.
	 */
	private MemberCommentListAdapter adapter;

	private MemberShareinfo memberShareinfo;

	private Member member;
	
	/**
	 * Shows either a like count or the word "赞", and ZanHanlder parses that text back.
	 */
	private TextView zanTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.activity_visitor_comment);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
	}
	
	public void initView() {
		// Every request below dereferences memberShareinfo, so the starting intent must carry this
		// extra.
		memberShareinfo = (MemberShareinfo)getIntent().getSerializableExtra("memberShareinfo");
		listView = (XListView) findViewById(R.id.comment_listview);
		zanTxt = (TextView)findViewById(R.id.zan_txt);
		listView.setXListViewListener(this);
		// The post itself sits above the comments as a list header.
		CommentDetailView view = new CommentDetailView(context,memberShareinfo);
		listView.addHeaderView(view);
		
		// For example, a count of 3 shows "3", while 0 or less shows the placeholder "赞".
		int num = memberShareinfo.getZanCount();
		if(num > 0){
			zanTxt.setText(num+"");
		}else{
			zanTxt.setText("赞");
		}
	}
	
	
	/**
	 * Each call sends only a page number; the handler decides from isRefreshing whether to replace
	 * or append.
	 */
	public void loadComment(int page){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("id", memberShareinfo.getMemberShareinfoId());
		map.put("pageNo", page);
		map.put("pageSize", pageSize);
		HttpUtil.get(context, ActionURL.MEMBER_COMMENT_LIST_URL, map, new LoadCommentHandler());
	}
	
	
	@Override
	public void onRefresh() {
		// Both callbacks ask for listView's current page; LoadCommentHandler tells a refresh from
		// a load-more with isRefreshing.
		loadComment(listView.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		loadComment(listView.getCurrentPage());
	}
	
	
	/**
	 * Opens a CommentDialog whose positive button passes the entered text to comment(String).
	 */
	public void comment(View view){
		final CommentDialog dialog = new CommentDialog(context);
		dialog.setPositiveButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				 String commentTxt = dialog.getComment();
				 comment(commentTxt);
			}
		});
		dialog.show();
	}
	
	/**
	 * Posts the text; CommentHandler reloads the list on success.
	 */
	public void comment(String commentTxt){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("account",member.getAccount());
		map.put("access_token",instance.getAccessToken());
		map.put("id", memberShareinfo.getMemberShareinfoId());
		map.put("comment", commentTxt);
		HttpUtil.get(context, ActionURL.MEMBER_COMMENT_ACTION_URL, map, new CommentHandler(), "评论中...");
	}
	
	
	public void zan(View view){
		zan();
	}
	
	private void zan(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("account",member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", "shareinfo");
		map.put("id", memberShareinfo.getMemberShareinfoId());
		HttpUtil.get(context, ActionURL.GUIDE_DYNAMIC_ZAN, map, new ZanHanlder(), "给赞中...");
	}
	
	private class ZanHanlder implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			// Status 1 is success, 88 means the token expired, and any other unlisted status falls
			// to the generic failure toast.
			Response response = JsonUtil.fromJson(content, Response.class);
			switch (response.getStatus()) {
			case 1:
				// Counts up locally, e.g. "赞" becomes "1" and "4" becomes "5".
				String zan = zanTxt.getText().toString();
				if("赞".equals(zan)){
					zanTxt.setText("1");
				}else{
					int zanNum = Integer.parseInt(zan);
					zanTxt.setText(""+(zanNum+1));
				}
				Toast.makeText(context, "赞 +1", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "该达人不存在", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "该说说不存在", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context,LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "给赞失败", Toast.LENGTH_SHORT).show();
				break;
			  }
		}
		
	

		@Override
		public void onFailure(Throwable error) {
			// The generic toast appears only if HttpUtil has not already shown one for this error.
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "给赞失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	
	private class CommentHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response_MemberShareinfo_Comment response = JsonUtil.fromJson(
					content, Response_MemberShareinfo_Comment.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
				// Empties the list and notifies the adapter first, then resets to page 1 so the
				// reload shows the new comment from the top.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.setCurrentPage(1);
				loadComment(listView.getCurrentPage());
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "没有找到对应的分享", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "自己不能评论自己", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context,LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class LoadCommentHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			Response_MemberShareinfo_Comment_List response = JsonUtil
					.fromJson(content,
							Response_MemberShareinfo_Comment_List.class);
			switch (response.getStatus()) {
			case 1:
				List<MemberShareinfoComment> commentlist = response.getComments();
				// XListView receives the page count for its load-more paging.
				listView.setPageCount(response.getPageCount());
				// A refresh replaces the rows, a load-more appends to them, and an empty or null
				// page adds nothing.
				if (listView.isRefreshing()) {
					list.clear();
				}
				if (commentlist != null && commentlist.size() > 0) {
					list.addAll(commentlist);
				}
				// The first success binds the adapter to the shared list, and later ones only
				// notify it.
				if (adapter == null) {
					adapter = new MemberCommentListAdapter(context, list,memberShareinfo);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(context,"参数不对",Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context,LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Whenever the response parses, update receives true whatever its status; onFailure
			// passes false instead.
			listView.update(true);
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
			listView.update(false);
		}
	}

	
	
}
