/*
 * Registration screen: onCreateView inflates the layout, and initView wires up the input fields, a
 * back-to-login link, the user-agreement link and the register button. Tapping register hides the
 * keyboard. checkInput then validates the form in a fixed order and stores the trimmed values in
 * fields. register posts the account and the MD5Util.getMD5 value of the password to
 * ActionURL.COMMON_REGISTER. RegisterHandler turns the reply's status code into a toast and, on
 * success, sets RESULT_OK and finishes the host activity.
 */
package com.lx.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.model.Member;
import com.lx.app.user.userinfo.activity.UserAgreementActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.StringUtils;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserRegisterFragment extends Fragment {

	private Context context;
	private Button registerButton;
	private EditText usernameEdt;
	private EditText passwordEdt;
	private EditText confirmPasswordEdt;
	private CheckBox agreementCheckBox;

	/**
	 * checkInput fills these on each attempt and register reads them. A value can remain from an
	 * earlier attempt, but register only reads them after every check has passed.
	 */
	private String username;
	private String password;
	private String confirmPassword;
	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_customer, null);
		initView();
		return layout;
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		// The host activity is kept as context because the finish and setResult calls later cast
		// it to Activity, and the response handler still uses it after the request returns.
		context = getActivity();
		registerButton = (Button) layout.findViewById(R.id.registerButton);
		usernameEdt = (EditText) layout.findViewById(R.id.username);
		passwordEdt = (EditText) layout.findViewById(R.id.password);
		confirmPasswordEdt = (EditText) layout
				.findViewById(R.id.confirm_password);

		// Going to login only finishes the host activity, which returns to whatever screen started
		// it.
		layout.findViewById(R.id.goto_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) context).finish();
					}
				});

		agreementCheckBox = (CheckBox) layout.findViewById(R.id.ischeck);
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 首先隐藏输入法
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the button's window token, so the keyboard is already hidden before any
				// validation toast or request progress appears.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				register();
			}
		});

		initCheckClick();
	}

	private void initCheckClick() {
		SpannableString ss = new SpannableString("用户协议");
		int end = ss.length();
		int color = context.getResources().getColor(R.color.title_bar_bg);
		// A ClickableSpan and a color span cover the whole text, from 0 to its length (4
		// characters here), so all of it acts as one colored link to UserAgreementActivity.
		ss.setSpan(new Clickable(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						UserAgreementActivity.class);
				context.startActivity(intent);
			}
		}), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), 0, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView agreement = (TextView) layout.findViewById(R.id.agreement);
		agreement.setText(ss);
		// Without LinkMovementMethod, the TextView would not pass touches on to the ClickableSpan.
		agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void register() {
		// Nothing is sent unless every check passes; a failed check has already shown its own
		// toast.
		if (checkInput()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("account", username);
			map.put("password", MD5Util.getMD5(password));

			HttpUtil.post(context, ActionURL.COMMON_REGISTER, map,
					new RegisterHandler(), "正在注册");
		}
	}

	/**
	 * 检查输入信息
	 */
	private boolean checkInput() {
		// Checks run in this order, and each shows one toast and stops: empty username, username
		// not an email by StringUtils.isEmail, empty password, password shorter than 6,
		// confirmation mismatch, agreement unchecked.
		boolean result = false;
		username = usernameEdt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!StringUtils.isEmail(username)) {
				Toast.makeText(context, "用户名请填写正确的邮箱", Toast.LENGTH_SHORT)
						.show();
			} else {
				password = passwordEdt.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Length is counted after trim, so " abc12 " counts as 5 characters and is
					// rejected.
					if (password.length() < 6) {
						Toast.makeText(context, "密码长度不能少于6位",
								Toast.LENGTH_SHORT).show();
						return false;
					}

					confirmPassword = confirmPasswordEdt.getText().toString()
							.trim();
					// Both values are trimmed before comparing, so extra spaces at either end of
					// one box do not cause a mismatch.
					if (!confirmPassword.equals(password)) {
						Toast.makeText(context, "两次输入密码不一致，请重新输入",
								Toast.LENGTH_SHORT).show();
					} else {
						if (!agreementCheckBox.isChecked()) {
							Toast.makeText(context, "请同意客户注册协议",
									Toast.LENGTH_SHORT).show();
						} else {
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	private class RegisterHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			// optInt returns 0 when status is missing or not a number, and 0 falls through to the
			// default failure toast.
			int status = object.optInt("status");
			switch (status) {
			case 1:
				Toast.makeText(context, "注册成功", Toast.LENGTH_LONG).show();
				object.optString("access_token");
				// getString throws if "member" is missing; the exception leaves onSuccess through
				// its throws clause before setResult and finish run.
				String memberStr = object.getString("member");
				Member member = JsonUtil.fromJson(memberStr, Member.class);

				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();
				break;
			case 2:
				Toast.makeText(context, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(context, "用户名已存在", Toast.LENGTH_LONG).show();
				break;
			case 99:
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				Toast.makeText(context, "注册失败", Toast.LENGTH_LONG).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic failure toast appears only when HttpUtil.hasShowErrorToast returns false
			// for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "注册失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Forwards the span's click to the wrapped listener, so a plain OnClickListener can act as a
	 * link action; its onClick(View) satisfies both ClickableSpan and OnClickListener.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}
}
