/*
 * Phone-number step of password recovery. The next button is enabled only while the field holds
 * exactly 11 characters. On click the number is checked, stored on the hosting
 * FindPasswordActivity, and a verification code is requested. SendCodeHandler maps the server
 * status to a toast, and on status 1 it asks the activity to switch to its password view. The
 * context must be a FindPasswordActivity, because the click handler and SendCodeHandler both cast
 * to it.
 */
package com.lx.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.response.Response;
import com.lx.app.user.userinfo.activity.FindPasswordActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.StringUtils;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;

/**
 * 找回密码确认手机号界面
 * 
 */
public class CofirmPhoneView extends LinearLayout {

	private Context context;
	private String phone;
	private EditText mobileEdt;
	private Button nextBtn;

	public CofirmPhoneView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * The layout is inflated without a parent and added with MATCH_PARENT both ways, so
	 * findViewById on this view reaches its children.
	 */
	public void initView() {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.view_confirmphone, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(layout, layoutParams);
		nextBtn = (Button) findViewById(R.id.next);
		mobileEdt = (EditText) findViewById(R.id.confirm_mobile);
		mobileEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only length is checked here: 10 characters keeps the button disabled, 11 enables
				// it, and 12 disables it again. The content is validated on click.
				if (mobileEdt.getText().toString().length() == 11) {
					nextBtn.setEnabled(true);
				} else {
					nextBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = mobileEdt.getText().toString();
				// Both checks must pass before the number is stored and the code request sent.
				if (StringUtils.isMobile(phone) && !TextUtils.isEmpty(phone)) {

					((FindPasswordActivity) context).phone = phone;
					sendCode(phone);
				} else {
					Toast.makeText(context, "手机号码输入错误", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 */
	public void sendCode(String phone) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		HttpUtil.get(context, ActionURL.FINDT_LOGINE_PASSWORD, params,
				new SendCodeHandler(), "正在获取验证码");
	}

	private class SendCodeHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			// Status 1 means sent and moves to the next step; 2 and 3 give their own messages; any
			// other value gives a generic failure toast.
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				((FindPasswordActivity) context).setPasswordView();
				break;
			case 2:
				Toast.makeText(context, "手机号码为空号，发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "该手机号码暂无绑定用户",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic toast appears only when HttpUtil hasn't already shown one for this
			// error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
