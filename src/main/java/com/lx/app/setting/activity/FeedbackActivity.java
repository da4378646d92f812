/*
 * Feedback screen. onCreate binds the input field, and feedback, which takes a View so it can
 * serve as a click handler, checks the text. It then posts the text with the logged-in member's
 * account and access token to the feedback endpoint. The JSON status in the reply decides which
 * message is shown and whether the screen closes or the login screen opens.
 */
package com.lx.app.setting.activity;

import android.content.Context;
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
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		mEditText = (EditText) findViewById(R.id.about_us_feedback_content); // 意见反馈内容
	}

	/** 提交反馈内容 */
	public void feedback(View v) {
		// Checks run before any request is built: empty text or more than 500 characters stops
		// here with a toast. For example, a 501-character text is rejected, while 500 passes.
		String feedbackContent = mEditText.getText().toString();
		if (TextUtils.isEmpty(feedbackContent)) {
			Toast.makeText(context, "亲，提交的内容不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (feedbackContent.length() > 500) {
			Toast.makeText(context, "反馈内容不能大于500字", Toast.LENGTH_LONG).show();
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();

		// 获取登录用户账号和凭证
		MyApplication instance = MyApplication.getInstance();
		Member member = instance.getMember();
		// Without a logged-in member there is no account or token to send, so no request is made.
		if (member == null) {
			showToast("请登录账号");
			return;
		}

		params.put("account", member.getAccount());
		String access_token = instance.getAccessToken();
		params.put("access_token", access_token);

		// 填充提交的反馈信息内容
		params.put("content", mEditText.getText().toString());
		HttpUtil.post(context, ActionURL.FEEDBACK, params,
				new HttpResponseHandler() {
					@Override
					public void onSuccess(String content) throws Exception {
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						// Status 1 clears the field and closes the screen. Statuses 2, 88 and 99
						// show their own messages, and 88 also opens the login screen. Any other
						// value shows a generic failure.
						switch (status) {
						case 1:	// 成功
							mEditText.setText(""); // 清空反馈输入框内容
							
							// The success toast uses the application context, so it is not tied to
							// the activity that finish closes right after.
							Context applicationContext = getApplicationContext();
							Toast.makeText(applicationContext, "提交成功",
									Toast.LENGTH_SHORT).show();
							finish();
							break;
						case 2: // 2用户名不存在
							Toast.makeText(context, "用户名不存在",
									Toast.LENGTH_LONG).show();
							break;
						case 88: // 88凭证已过期
							Toast.makeText(context, "未登录或凭证已过期",
									Toast.LENGTH_LONG).show();
							startActivity(new Intent(context,
									LoginActivity.class));
							break;
						case 99: // 99 服务器错误
							Toast.makeText(context, R.string.server_error,
									Toast.LENGTH_LONG).show();
							break;

						default:
							Toast.makeText(context, "提交失败",
									Toast.LENGTH_LONG).show();
							break;
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// A failure toast appears only when HttpUtil reports it has not already
						// shown one for this error, so the user never gets two.
						if (!HttpUtil.hasShowErrorToast(error)) {
							showToast("提交失败");
						}
					}
				}, "正在提交...");
	}
}
