/*
 * Collects an Alipay account number, holder name and phone from three text fields and sends them
 * to the server as a binding request. The bind button first runs check(), which copies the field
 * text into the alipay* fields and stops at the first empty one. Only if every field is filled and
 * the agreement checkbox is ticked does addBank() send those copied values with the member's
 * account and access token. AddBankBoundHandler turns the reply status into a toast and closes the
 * screen with RESULT_OK on success. initCheckClick turns the agreement label into a colored,
 * tappable link to UserAgreementActivity.
 */
package com.lx.app.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.Response_BankCardAlipayNo;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.UserAgreementActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class AddAlipayBoundActivity extends BaseActivity {

	private MyApplication instance;
	private Member member;
	private EditText alipayCardEdt;
	private EditText alipayNameEdt;
	private EditText alipayPhoneEdt;
	/**
	 * Snapshot of the field text taken by check(); addBank() reads these values, so check() must
	 * run before every send.
	 */
	private String alipayCard;
	private String alipayName;
	private String alipayPhone;
	private Button boundAlipayBtn;
	private CheckBox ischeck;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alipay_bound);

		// The member reference is fetched once here and reused by every later addBank() call.
		instance = MyApplication.getInstance();
		member = instance.getMember();
		
		initView();
		initCheckClick();
	}

	public void initView() {
		ischeck = (CheckBox) findViewById(R.id.ischeck);
		
		alipayCardEdt = (EditText) findViewById(R.id.alipay_no_edt);
		alipayNameEdt = (EditText) findViewById(R.id.alipay_name_edt);
		alipayPhoneEdt = (EditText) findViewById(R.id.alipay_phone_edt);
		boundAlipayBtn = (Button) findViewById(R.id.bank_bound_btn);
		findViewById(R.id.alipay_bound_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Validation runs before the checkbox test, so a missing-field toast
						// always takes priority over the agreement reminder.
						if (check()) {
							if (ischeck.isChecked()) {
								addBank();
							}else {
								Toast.makeText(context, "请阅读服务协议", Toast.LENGTH_LONG).show();
							}
						}
					}

				});
	}

	private void addBank() {
		// Every value is sent as a string parameter; the fixed option "add" and type "AlipayNo"
		// mark this as an Alipay entry, while the bank screen sends "BankCard" to the same URL.
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", "add");
		map.put("type", "AlipayNo");
		map.put("no", alipayCard);
		map.put("name", alipayName);
		map.put("phone", alipayPhone);
		HttpUtil.get(context, ActionURL.ADD_BANK_BOUND_URL, map,
				new AddBankBoundHandler(), "正在绑定");
	}

	/**
	 * Returns true only when all three inputs are non-empty. For example, with the name blank it
	 * shows the name prompt and returns false without looking at the phone. Text is not trimmed,
	 * so a field holding only spaces passes.
	 */
	private boolean check() {
		boolean pass = false;
		alipayCard = alipayCardEdt.getText().toString();
		alipayName = alipayNameEdt.getText().toString();
		alipayPhone = alipayPhoneEdt.getText().toString();

		if (TextUtils.isEmpty(alipayCard)) {
			Toast.makeText(context, "请输入你的支付宝账号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(alipayName)) {
			Toast.makeText(context, "请输入你的姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(alipayPhone)) {
			Toast.makeText(context, "请输入你的银行绑定的手机号", Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;

	}
	/**
	 * Builds a SpannableString over the whole label text. A click span and a color span both cover
	 * index 0 to its length (coloe), so every character is both tinted and tappable.
	 */
	private void initCheckClick(){
		 String s="服务协议";
		 SpannableString ss = new SpannableString(s); 
		 int coloe = s.length();
		 int color = context.getResources().getColor(R.color.index_radio_bg);
		 Clickable clickSpan = new Clickable(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserAgreementActivity.class);
				context.startActivity(intent);
				
			}
		});
		 ss.setSpan(clickSpan, 0, coloe, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 ss.setSpan(new ForegroundColorSpan(color), 0, coloe, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView agreement = (TextView) findViewById(R.id.agreement);
		agreement.setText(ss);
		// Without LinkMovementMethod the TextView would draw the span but never pass taps to the
		// ClickableSpan.
		agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Forwards span clicks to a wrapped listener, so initCheckClick can supply the action as an
	 * ordinary OnClickListener.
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

	private class AddBankBoundHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response_BankCardAlipayNo response = JsonUtil.fromJson(content,
					Response_BankCardAlipayNo.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();

				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
