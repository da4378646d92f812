/*
 * Binds a phone number to the logged-in member in two steps. The code button sends the typed
 * number to the server to request a verification code. The bind button then submits that number
 * with the entered code. Both requests carry the member's account and the application's access
 * token, and each handler turns the returned status into a toast. A successful send starts a
 * one-second Timer whose ticks reach the UI thread through the handler field, which counts down
 * and then restores the code button; onDestroy stops both.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.Response;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机绑定
 */
public class UserPhoneBoundActivity extends BaseActivity {

	private EditText phoneEdt, codeEdt;
	private Button codeBtn, boundBtn;
	private MyApplication instance;
	private Member member;
	/**
	 * phone is captured only when the code button is clicked and is reused by the bind request, so
	 * the number bound is the one the code was sent to; code is read again on each bind click.
	 */
	private String phone, code;
	/**
	 * Created anew by every call to count, and cancelled when the countdown reaches zero or the
	 * screen is destroyed.
	 */
	private Timer timer;
	private TextView countCodeTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_phone_bound);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		phoneEdt = (EditText) findViewById(R.id.user_phone);
		codeEdt = (EditText) findViewById(R.id.codeEdt);
		codeBtn = (Button) findViewById(R.id.codeBtn);
		codeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				phone = phoneEdt.getText().toString().trim();
				if (!TextUtils.isEmpty(phone)) {
					send();
				}else {
					Toast.makeText(context, "手机号码为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		countCodeTxt = (TextView) findViewById(R.id.countcode);
		boundBtn = (Button) findViewById(R.id.bound_btn);
		boundBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				code = codeEdt.getText().toString().trim();
				// Tests the phone captured by the last code-button click, not the text field, so
				// binding needs a send attempt first and ignores later edits to the number.
				if (!TextUtils.isEmpty(phone)) {
					if (!TextUtils.isEmpty(code)) {
						gotoBound();
					}else{
						Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "手机号码为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void send() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("phone", phone);
		HttpUtil.get(context, ActionURL.BOUND_SEND_YZM, map,
				new SendHandler(), "正在发送");
	}
	
	public void gotoBound() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("phone", phone);
		map.put("yzm", code);
		HttpUtil.get(context, ActionURL.GOTO_BOUND, map,
				new GotoBoundHandler(), "正在绑定");
	}

	private class GotoBoundHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			// Status 1 writes the number into the shared member object and stores it back in the
			// application before closing; 88 opens the login screen but leaves this one open;
			// unlisted codes fall to a generic failure message.
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
				member.setPhone(phone);
				instance.setMember(member);
				finish();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "手机号已被其他用户使用", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "验证码不正确", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Skips the generic toast when HttpUtil reports it has already shown one for this
			// error, so the user sees a single message.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class SendHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			switch (response.getStatus()) {
			// Only a confirmed send starts the countdown, so a rejected request leaves the code
			// button usable.
			case 1:
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				count();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "手机号为空或格式不正确", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "用户已绑定此手机号", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(context, "手机号已被其他用户使用", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void count() {
		countCodeTxt.setVisibility(View.VISIBLE);
		codeBtn.setVisibility(View.GONE);
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			// The counter lives in the task, so each call to count starts again from 60.
			int i = 60;

			@Override
			public void run() {
				Message msg = new Message();
				// Posts the current value and then decrements it: the first tick, sent at once,
				// carries 60, and the sixty-first, 60 seconds later, carries 0.
				msg.what = i--;
				// TimerTask runs on the Timer's background thread, so views are changed only
				// through the handler.
				handler.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// timer stays null until a send succeeds, hence the check.
		if (timer != null) {
			timer.cancel();
		}
		// Drops countdown messages already queued, so handleMessage cannot touch views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Created in a field initializer on the main thread, so it dispatches messages on the main
	 * looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Values 60 down to 1 show the remaining seconds; 0 hides the counter, shows the code
			// button again and stops the timer.
			if (msg.what > 0) {
				countCodeTxt.setText(msg.what + "秒后重发");
			} else {
				countCodeTxt.setVisibility(View.GONE);
				codeBtn.setVisibility(View.VISIBLE);
				timer.cancel();
			}
		}
	};

}
