/*
 * Withdraw page for one payout kind. The constructor inflates the layout and calls load() at once,
 * and LoadHandler then either shows the chosen account or shows the add entry. Choosing or adding
 * an account starts an activity for result on the hosting Activity, using WithdrawActivity's
 * request codes. The apply button runs check(), which stores the trimmed amount and password in
 * fields, then withdraw(), which sends those fields with the chosen account. WithdrawHandler turns
 * the server status into a toast and finishes the activity only on success.
 */
package com.lx.app.user.wallet.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.AlipayNo;
import com.lx.app.model.BankCard;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseEnchashment;
import com.lx.app.response.Response_BankCardAlipayNo_List;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.wallet.activity.AddAlipayBoundActivity;
import com.lx.app.user.wallet.activity.AddBankBoundActivity;
import com.lx.app.user.wallet.activity.SelectAlipayActivity;
import com.lx.app.user.wallet.activity.SelectBankActivity;
import com.lx.app.user.wallet.activity.WithdrawActivity;
import com.lx.app.util.MD5Util;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现页：type 为 WithdrawActivity.PAY_BANK 时提现到银行卡，PAY_ALIPAY 时提现到支付宝。
 * 显示默认的（没有默认时第一个）已绑定账户；没有绑定时显示添加入口。
 * 切换或添加账户的页面以 WithdrawActivity 的请求码返回，由它调用 load() 刷新。
 */
public class BankView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private int type;
	private MyApplication instance;
	private Member member;

	private View payView;
	private View addAccountView;
	private TextView nameTxt;
	private TextView accountTxt;
	private EditText moneyEdt;
	private EditText passwordEdt;

	/** 提现到的银行卡（type 为 PAY_BANK） */
	private BankCard bankCard;
	/** 提现到的支付宝账号（type 为 PAY_ALIPAY） */
	private AlipayNo alipayNo;

	private String moneyStr;
	private String passwordStr;

	/**
	 * The context must be an Activity, because onClick and WithdrawHandler cast it. member is read
	 * only once here, so every later load() and withdraw() sends the account of the member signed
	 * in at construction.
	 */
	public BankView(Context context, int type) {
		super(context);
		this.context = context;
		this.type = type;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
		load();
	}

	private void initView() {
		// The layout is inflated without a parent, so its root's layout params are dropped; the
		// explicit MATCH_PARENT params on addView stand in for them.
		View view = LayoutInflater.from(context).inflate(R.layout.bank_view, null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		payView = findViewById(R.id.pay_view);
		addAccountView = findViewById(R.id.add_view);
		nameTxt = (TextView) findViewById(R.id.name_txt);
		accountTxt = (TextView) findViewById(R.id.account_txt);
		moneyEdt = (EditText) findViewById(R.id.money_edt);
		passwordEdt = (EditText) findViewById(R.id.pay_password_txt);
		((TextView) findViewById(R.id.add_view_txt))
				.setText(type == WithdrawActivity.PAY_BANK ? "添加银行卡" : "添加支付宝账号");
		findViewById(R.id.select_pay_view).setOnClickListener(this);
		addAccountView.setOnClickListener(this);
		findViewById(R.id.applay_button).setOnClickListener(this);
	}

	/**
	 * 加载已绑定的账户
	 */
	public void load() {
		// Both kinds ask the same bound-account endpoint; LoadHandler reads only the list that
		// matches type and ignores the other.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		HttpUtil.get(context, ActionURL.BOUND_BANK_URL, params, new LoadHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_pay_view:// 选择其他账户
			if (type == WithdrawActivity.PAY_BANK) {
				((Activity) context).startActivityForResult(new Intent(context, SelectBankActivity.class),
						WithdrawActivity.REQUEST_BANK);
			} else {
				((Activity) context).startActivityForResult(new Intent(context, SelectAlipayActivity.class),
						WithdrawActivity.REQUEST_ALIPAY);
			}
			break;
		case R.id.add_view:// 添加账户
			if (type == WithdrawActivity.PAY_BANK) {
				((Activity) context).startActivityForResult(new Intent(context, AddBankBoundActivity.class),
						WithdrawActivity.REQUEST_BANK);
			} else {
				((Activity) context).startActivityForResult(new Intent(context, AddAlipayBoundActivity.class),
						WithdrawActivity.REQUEST_ALIPAY);
			}
			break;
		case R.id.applay_button:// 申请提现
			// withdraw() reads moneyStr and passwordStr, which check() has just refreshed from the
			// fields, so it must not run without check() first.
			if (check()) {
				withdraw();
			}
			break;
		}
	}

	/**
	 * The tests run in a fixed order (empty amount, amount below 2, empty password), and only the
	 * first failure is toasted. Text that does not parse counts as 0, so "abc" fails the 2-yuan
	 * minimum instead of throwing. As a side effect it saves both trimmed texts for withdraw().
	 */
	public boolean check() {
		boolean flag = false;
		moneyStr = moneyEdt.getText().toString().trim();
		passwordStr = passwordEdt.getText().toString().trim();
		if (TextUtils.isEmpty(moneyStr)) {
			Toast.makeText(context, "提现金额不能为空!", Toast.LENGTH_SHORT).show();
		} else if (parseMoney(moneyStr) < 2) {
			Toast.makeText(context, "提现金额至少为2元!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwordStr)) {
			Toast.makeText(context, "支付密码不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 解析提现金额，无法解析时返回 0
	 */
	private static double parseMoney(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 申请提现：type "2" 到银行卡，"1" 到支付宝
	 */
	public void withdraw() {
		// It uses the bankCard or alipayNo chosen by the last successful load. The amount is sent
		// exactly as typed, after trimming.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		if (type == WithdrawActivity.PAY_BANK) {
			params.put("type", "2");
			params.put("bankName", bankCard.getBankName());
			params.put("bankCardNo", bankCard.getNo());
		} else {
			params.put("type", "1");
			params.put("aplipayNo", alipayNo.getNo());
		}
		params.put("money", moneyStr);
		// The pay password goes to the server only as its MD5 digest, 32 lower-case hex digits,
		// never as plain text.
		params.put("payPassword", MD5Util.getMD5(passwordStr));
		HttpUtil.get(context, ActionURL.ALIPAY_ENCHASHMENT, params, new WithdrawHandler(), "正在申请提现...");
	}

	/**
	 * 显示账户，或在没有账户时显示添加入口
	 */
	private void showAccount(String name, String no) {
		// A null number means no account is bound. payView is hidden, the add entry is shown, and
		// name is then ignored.
		boolean has = no != null;
		payView.setVisibility(has ? View.VISIBLE : View.GONE);
		addAccountView.setVisibility(has ? View.GONE : View.VISIBLE);
		if (has) {
			nameTxt.setText(name);
			// 只显示尾号，如 6222020012345678 显示为 尾号:5678
			accountTxt.setText(no.length() > 4 ? "尾号:" + no.substring(no.length() - 4) : no);
		}
	}

	/**
	 * Handles the bound-account reply. Status 1 picks the account for this page's type, 88 means
	 * the token has expired and opens login, and any other status toasts a load failure.
	 */
	private class LoadHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response_BankCardAlipayNo_List response = JsonUtil.fromJson(content,
					Response_BankCardAlipayNo_List.class);
			switch (response.getStatus()) {
			case 1:
				if (type == WithdrawActivity.PAY_BANK) {
					// The old choice is cleared first, so an account that is no longer in a fresh
					// empty or missing list does not linger.
					bankCard = null;
					List<BankCard> cards = response.getBankCards();
					if (cards != null && cards.size() > 0) {
						// The first card is the fallback; the loop replaces it with the first card
						// whose isDefault is "1". For example, [A, B(default), C] gives B, and [A,
						// C] with no default gives A.
						bankCard = cards.get(0);
						for (BankCard card : cards) {
							if ("1".equals(card.getIsDefault())) {
								bankCard = card;
								break;
							}
						}
					}
					showAccount(bankCard == null ? null : bankCard.getBankName(),
							bankCard == null ? null : bankCard.getNo());
				} else {
					alipayNo = null;
					List<AlipayNo> alipayNos = response.getAlipayNos();
					if (alipayNos != null && alipayNos.size() > 0) {
						alipayNo = alipayNos.get(0);
						for (AlipayNo no : alipayNos) {
							if ("1".equals(no.getIsDefault())) {
								alipayNo = no;
								break;
							}
						}
					}
					// Every Alipay account is shown under the same fixed label; only the tail of
					// the number tells them apart.
					showAccount("支付宝", alipayNo == null ? null : alipayNo.getNo());
				}
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				// The login screen is opened on top without finishing this page.
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps withdraw statuses 1 to 5 and 88 to messages. Only status 1 finishes the hosting
	 * activity; every other outcome leaves the form filled in for another try.
	 */
	private class WithdrawHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseEnchashment response = JsonUtil.fromJson(content, ResponseEnchashment.class);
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
				Toast.makeText(context, "用户不存在，申请失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "支付密码错误,申请失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "余额不足，申请失败", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
