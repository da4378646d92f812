/*
 * Loads the signed-in member's wallet amounts from the server and shows them in four text fields.
 * onCreate reads the member from the application singleton, binds the views, then requests
 * LOAD_WALLET_MONEY with the account and access token. The LoadUserInfo handler parses the reply
 * and branches on its status code. On status 1 the amounts are both displayed and copied into the
 * shared member, which is written back to the application so later readers of getMember see them.
 * Buttons open the earnings history and withdraw screens.
 */
package com.lx.app.user.wallet.activity;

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
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class WalletActivity extends BaseActivity {
	
	private MyApplication instance;
	private TextView userMoneyTxt,aboutEarningTxt,earningTxt,withdrawTxt,discountNumberTxt;
	private Member member;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		
		instance = MyApplication.getInstance();
		// loadUserInfo calls member.getAccount(), so a member must already be stored in the
		// application before this screen opens.
		member = instance.getMember();
		initView();
		loadUserInfo();
	}
	
	private void initView(){
		userMoneyTxt = (TextView) findViewById(R.id.user_money_txt);
		aboutEarningTxt = (TextView) findViewById(R.id.about_earnings_txt);
		earningTxt = (TextView) findViewById(R.id.earnings_txt);
		withdrawTxt = (TextView) findViewById(R.id.withdraw_txt);
		discountNumberTxt = (TextView) findViewById(R.id.discount_number_txt);
		
		// The detail button is wired in code, while withdraw and discount are click methods named
		// by the layout.
		findViewById(R.id.detail_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, EarningsHistoryActivity.class));
			}
		});
	}
	
	public void loadUserInfo(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		HttpUtil.get(context, ActionURL.LOAD_WALLET_MONEY, map,new LoadUserInfo(),"正在获取");
	} 
	
	public void discount(View view){
		
	}
	
	public void withdraw(View view){
		startActivity(new Intent(context, WithdrawActivity.class));
	}
	
	/**
	 * Runs on the reply to loadUserInfo and fills the text fields that initView bound.
	 */
	private class LoadUserInfo implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin rml = JsonUtil.fromJson(content, ResponseMemberLogin.class);
			
			// Status 1 is success, 2 an unknown account, and 88 an expired access token that sends
			// the user to log in. Any other code shows a generic failure.
			switch (rml.getStatus()) {
			case 1:
				Member m = rml.getMember();
				Double now = m.getMoneyCanUse();
				// A null amount shows a placeholder; only this field's placeholder carries the
				// currency unit. A non-null amount is shown through Double.toString, so 12.5
				// appears as "12.5", not "12.50".
				if (now == null) {
					userMoneyTxt.setText("0.00 元");
				}else{
					userMoneyTxt.setText(now+"");
				}
				
				Double about = m.getMoneyIncoming();
				if (about == null) {
					aboutEarningTxt.setText("0.00");
				}else{
					aboutEarningTxt.setText(about+"");
				}
				
				Double total = m.getMoneyTotalIn();
				if (total == null) {
					earningTxt.setText("0.00");
				}else{
					earningTxt.setText(total+"");
				}
				
				Double totalEnchashment = m.getMoneyTotalEnchashment();
				if (totalEnchashment == null) {
					withdrawTxt.setText("0.00 ");
				}else{
					withdrawTxt.setText(totalEnchashment+"");
				}
				
				// Null amounts are copied as well, so a field missing from the reply replaces the
				// cached value with null.
				member.setMoneyCanUse(now);
				member.setMoneyIncoming(about);
				member.setMoneyTotalIn(total);
				member.setMoneyTotalEnchashment(totalEnchashment);
				instance.setMember(member);
				break;
				
			case 2:
				Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				// 登录凭证失效，跳转登录
				Toast.makeText(context, "登陆凭证失效,请重新登录", Toast.LENGTH_SHORT).show();
				// The login screen is opened on top; this activity is not finished.
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic toast is shown only when HttpUtil has not already shown one for this
			// error, so the user never sees two.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
