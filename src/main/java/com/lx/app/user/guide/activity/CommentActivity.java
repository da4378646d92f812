/*
 * Collects a comment on the order passed in the "order" intent extra and sends it with the
 * account, token, order number and a fixed grade of 5. comment checks the text, commitComment
 * sends it, and CommitCommentHandler maps the server status to a message. On success it sets
 * MyInfoActivity's refresh flag and closes the screen.
 */
package com.lx.app.user.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.Response;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论
 *
 */
public class CommentActivity extends BaseActivity {
	private MyApplication instance;
	private Member member;
	private Order order;
	// 评论内容
	private EditText contentEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		// Must be present, because commitComment reads its order number.
		order = (Order) getIntent().getSerializableExtra("order");
		contentEdt = (EditText) findViewById(R.id.content_txt);
	}

	/**
	 * 点击评论 
	 */
	public void comment(View v) {
		String content = contentEdt.getText().toString();
		// Only an empty string is rejected; text made only of spaces is still sent.
		if (!TextUtils.isEmpty(content)) {
			commitComment(content);
		} else {
			Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 评论
	 */
	public void commitComment(String content) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", order.getOrderNum());
		// The grade is always sent as 5, since the screen collects no rating.
		map.put("grade", "5");
		map.put("comment", content);
		HttpUtil.get(context, ActionURL.COMMENT_URL, map,
				new CommitCommentHandler(), "正在评论");
	}

	private class CommitCommentHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			switch (response.getStatus()) {
			case 1:// 评论成功
				Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
				// Sets MyInfoActivity's static mRefresh flag before closing this screen.
				MyInfoActivity.mRefresh = true;
				finish();
				break;
			case 2:// 参数错误
				Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:// 此用户未有订单号对应的订单
				Toast.makeText(context, "此用户未有订单号对应的订单",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:// 未开始侣游，不能评论
				Toast.makeText(context, "未开始侣游，不能评论", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:// 该评论已评论过
				Toast.makeText(context, "该评论已评论过", Toast.LENGTH_SHORT).show();
				break;

			case 88: // 登录凭证失效
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT)
						.show();
				// The login screen opens on top, and this screen is not finished.
				startActivity(new Intent(context, LoginActivity.class));
				break;

			default:
				Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows the fallback message only when HttpUtil has not already reported this error.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
		}
	}
}
