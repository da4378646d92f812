/*
 * Collects a bank card number, bank name, holder name and phone from four text fields and sends
 * them to the server as a bank-card binding request. The bind button runs check(), which copies
 * each field into the bank* fields and reports the first empty one. addBank() runs only after
 * validation passes and the agreement checkbox is ticked, and it sends those copies with the
 * member's account and access token. AddBankBoundHandler maps the reply status to a toast,
 * finishing with RESULT_OK on success. initCheckClick makes the agreement label a colored link to
 * UserAgreementActivity.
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

public class AddBankBoundActivity extends BaseActivity {

	private MyApplication instance;
	private Member member;
	private EditText bankCardEdt;
	private EditText bankNameEdt;
	private EditText bankUserNameEdt;
	private EditText bankPhoneEdt;
	/**
	 * Values copied by check() and read by addBank(); they only hold current input after check()
	 * has run for this click.
	 */
	private String bankCard;
	private String bankName;
	private String bankUserName;
	private String bankPhone;
	private CheckBox ischeck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_bound);

		// Member is looked up once at creation and reused for each bind request.
		instance = MyApplication.getInstance();
		member = instance.getMember();

		initView();
		initCheckClick();
	}

	public void initView() {
		ischeck = (CheckBox) findViewById(R.id.ischeck);

		bankCardEdt = (EditText) findViewById(R.id.bank_card_no_edt);
		bankNameEdt = (EditText) findViewById(R.id.bank_name_edt);
		bankUserNameEdt = (EditText) findViewById(R.id.user_name_edt);
		bankPhoneEdt = (EditText) findViewById(R.id.bank_phone_edt);
		findViewById(R.id.bank_bound_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// check() runs first, so an empty field is reported before the
						// unticked-agreement reminder.
						if (check()) {
							if (ischeck.isChecked()) {
								addBank();
							} else {
								Toast.makeText(context, "请阅读服务协议", Toast.LENGTH_LONG).show();
							}
						}
					}

				});
	}

	/**
	 * Unlike the Alipay variant, this adds a bankName parameter and sends type "BankCard"; the
	 * card number, holder name and phone go under the shared keys no, name and phone.
	 */
	private void addBank() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", "add");
		map.put("type", "BankCard");
		map.put("bankName", bankName);
		map.put("no", bankCard);
		map.put("name", bankUserName);
		map.put("phone", bankPhone);
		HttpUtil.get(context, ActionURL.ADD_BANK_BOUND_URL, map,
				new AddBankBoundHandler(), "正在绑定");
	}

	/**
	 * Checks in a fixed order: card number, bank name, holder name, phone. The first empty value
	 * shows its own prompt and the method returns false. For example, a filled card number with an
	 * empty bank name stops there. Whitespace-only text counts as filled.
	 */
	private boolean check() {
		boolean pass = false;
		bankCard = bankCardEdt.getText().toString();
		bankName = bankNameEdt.getText().toString();
		bankUserName = bankUserNameEdt.getText().toString();
		bankPhone = bankPhoneEdt.getText().toString();

		if (TextUtils.isEmpty(bankCard)) {
			Toast.makeText(context, "请输入你的银行卡号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(bankName)) {
			Toast.makeText(context, "请输入你的银行类型", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(bankUserName)) {
			Toast.makeText(context, "请输入你的姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(bankPhone)) {
			Toast.makeText(context, "请输入你的银行绑定的手机号", Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;

	}
	
	/**
	 * Makes the whole label text one link. The click span and the color span both run from 0 to
	 * coloe, the text length, and SPAN_EXCLUSIVE_EXCLUSIVE stops them from stretching over text
	 * inserted at either edge.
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
		// The movement method is what routes touch events on the TextView to the click span;
		// without it the link would not respond.
		agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Thin adapter that lets a plain OnClickListener act as the span's click action by delegating
	 * onClick.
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
