/*
 * Builds a form view for withdrawing money to a bank card and submits it. Construction caches the
 * application and member and inflates the layout. Each button click then runs check, which fills
 * the four string fields from the trimmed inputs, and then bank, which sends them. BankHandler
 * maps the returned status to a toast, closing the screen on success or opening login when the
 * token has expired.
 */
package com.lx.app.view.enchashment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseEnchashment;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

//提现到银行
public class EnchashmentBankView extends LinearLayout {
	private Context context;
	// 银行账户，开户银行，金额，支付密码
	private EditText icardEdt, nameEdt, moneyEdt, passwordEdt;
	/**
	 * Written by check on each click and read by bank, so they always reflect the most recent
	 * validated submission.
	 */
	private String icardStr, nameStr, moneyStr, passwordStr;

	private MyApplication instance;
	private Member member;

	public EnchashmentBankView(Context context) {
		super(context);
		this.context = context;
		this.instance = MyApplication.getInstance();
		// Cached here rather than read per request, so bank uses the member present at
		// construction time.
		this.member = instance.getMember();
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_enchashment_bank, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		// Added before the lookups below, since findViewById only searches this view's own
		// children.
		this.addView(view, params);

		icardEdt = (EditText) findViewById(R.id.bank_icard_edt);
		nameEdt = (EditText) findViewById(R.id.bank_name_edt);
		moneyEdt = (EditText) findViewById(R.id.bank_money_edt);
		passwordEdt = (EditText) findViewById(R.id.bank_pay_password_edt);
		findViewById(R.id.bank_enchashment_btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (check()) {
							bank();
						}
					}
				});

	}

	/**
	 * Checks run in order: card number, bank name, password, amount present, amount at least 2.
	 * The first failure shows its toast and returns false, so later fields are not reported.
	 */
	public boolean check() {

		boolean flag = false;
		icardStr = icardEdt.getText().toString().trim();
		nameStr = nameEdt.getText().toString().trim();
		passwordStr = passwordEdt.getText().toString().trim();
		moneyStr = moneyEdt.getText().toString().trim();

		if (TextUtils.isEmpty(icardStr)) {
			Toast.makeText(context, "银行账户不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(nameStr)) {
			Toast.makeText(context, "开户银行不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwordStr)) {
			Toast.makeText(context, "支付密码不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(moneyStr)) {
			Toast.makeText(context, "提现金额不能为空!", Toast.LENGTH_SHORT).show();
		} else if (parseMoney(moneyStr) < 2) {
			Toast.makeText(context, "提现金额至少为2元!", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;

	}

	/**
	 * Integer-only parse; -1 signals bad input to check instead of an exception.
	 */
	private int parseMoney(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void bank() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		// Type "2" marks a bank withdrawal, carrying the bank name and card number where the
		// Alipay form sends its account. The password is sent as an MD5 digest.
		params.put("type", "2");
		params.put("bankName", nameStr);
		params.put("bankCardNo", icardStr);
		params.put("money", moneyStr);
		params.put("payPassword", MD5Util.getMD5(passwordStr));
		HttpUtil.get(context, ActionURL.ALIPAY_ENCHASHMENT, params,
				new BankHandler(), "正在申请提现...");
	}

	private class BankHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String responsetString) throws Exception {
			ResponseEnchashment response = JsonUtil.fromJson(responsetString,
					ResponseEnchashment.class);
			// On status 1 the context is cast to Activity and finished, which throws if this view
			// was built with another kind of Context. Status 88 starts LoginActivity. Every other
			// status shows a failure toast only.
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "申请成功，工作人员会在2个工作日转入你的账户，请查收",
						Toast.LENGTH_SHORT).show();
				((Activity) context).finish();
				break;
			case 2:
				Toast.makeText(context, "参数不对，申请失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "用户不存在，申请失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(context, "支付密码错误,申请失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Toast.makeText(context, "余额不足，申请失败", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
				break;

			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Falls back to the generic toast only when hasShowErrorToast returns false for this
			// error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
