/*
 * A login form view that checks the account and password, posts them with the password MD5-hashed,
 * and on success stores the access token and member in the application object. It then logs into
 * chat with the member id and updates its host Activity. Register and find-password buttons start
 * their own Activities. checkInput fills the account and password fields that login reads, so
 * login must only follow a successful checkInput.
 */
package com.lx.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.chatuidemo.ChatLogin;
import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.chat.activity.ChatAllHistoryActivity;
import com.lx.app.user.chat.activity.ContactsActivity;
import com.lx.app.user.userinfo.activity.FindPasswordActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.user.userinfo.activity.RegisterNewActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;

public class LoginView extends LinearLayout implements View.OnClickListener{

	public static final String SER_KEY = "login";
	private EditText accountEdt,passwordEdt;
	private Context context;
	private InputMethodManager imm;
	
	/**
	 * Filled by checkInput and read by login.
	 */
	private String account;// 帐号
	private String password;// 密码
	
	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated without a parent and then added with explicit params, so the layout fills this
		// view's width and height.
		View view = LayoutInflater.from(context).inflate(R.layout.login_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.FILL_PARENT);
		addView(view, params);
		initView(view);
		initData();
	}
	
	public LoginView(Context context) {
		// Delegates with null attributes.
		this(context,null);
	}
	
	private void initView(View view) {
		accountEdt = (EditText) view.findViewById(R.id.et_acount);
		passwordEdt = (EditText) view.findViewById(R.id.et_pwd);
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		view.findViewById(R.id.btn_regist).setOnClickListener(this);
		view.findViewById(R.id.btn_retrievepassword).setOnClickListener(this);
	}
	
	private void initData() {
		// Used to hide the soft keyboard on every button click.
		imm = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE); 
	}
	
	/**
	 * 验证用户输入信息
	 * @return 验证通过返回true，否则返回false
	 */
	private boolean checkInput(){
		// Checks in order: empty account first, then a trimmed password shorter than 4; for
		// example "abc" fails with the length toast. The first failing check shows a toast and
		// false is returned.
		boolean result = false;
		
		//选取用户输入帐号信息
		account = accountEdt.getText().toString().trim();
		//选取用户输入密码信息
		password = passwordEdt.getText().toString().trim();
		
		if(TextUtils.isEmpty(account)){
			Toast.makeText(context, "请输入账号", Toast.LENGTH_LONG).show();
		}else if(("").equals(password) || password.length() < 4){
			Toast.makeText(context, "密码长度不能少于4位", Toast.LENGTH_LONG).show();
		}else{
			result = true;
		}
		
		return result;
	}
	
	private void loginSuccess(){
		// Chooses the reaction by host type; any other host is cast to MyInfoActivity, so this
		// view must be hosted by one of these four Activities.
		if(context instanceof LoginActivity){
			LoginActivity sellActivity = (LoginActivity)context;
			sellActivity.finish();
		}else if(context instanceof ContactsActivity){
			ContactsActivity ca = (ContactsActivity) context;
			ca.setShowView(2);
		}else if(context instanceof ChatAllHistoryActivity) {
			ChatAllHistoryActivity ca = (ChatAllHistoryActivity) context;
			ca.initData();
		}else{
			// The static refresh flag is set before initData so that MyInfoActivity reloads with
			// the new member.
			MyInfoActivity.mRefresh = true;
			MyInfoActivity myInfoActivity = (MyInfoActivity)context;
			myInfoActivity.initData();
		}
	}
	
	/**
	 * 登陆
	 */
	public void login(){
		// Reads the fields set by checkInput; the last argument to post is the progress message
		// text.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("account", account);
		requestMap.put("password", MD5Util.getMD5(password));
		HttpUtil.post(context, "http://203.0.113.10:8080/lx/appMemberAction!login.do", requestMap, new LoginHandler(),"正在登录");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		// Hides the keyboard before dispatching, whichever button was clicked.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘  

		switch (v.getId()) {
		//注册
		case R.id.btn_regist:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘  
			intent.setClass(context, RegisterNewActivity.class);
			((Activity)context).startActivity(intent);
			break;
		//登录
		case R.id.btn_login:
			if(checkInput()){
				login();
			}
			break;
		//找回密码
		case R.id.btn_retrievepassword:
			intent.setClass(context, FindPasswordActivity.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 登陆结果回调接口
	 *
	 */
	private class LoginHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin memberLogin = JsonUtil.fromJson(content, ResponseMemberLogin.class);
			// Status 1 is success, 2 empty credentials, 3 wrong credentials and 99 server error;
			// any other value shows a generic failure.
			switch (memberLogin.getStatus()) {
			case 1:
				Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				MyApplication myapp = MyApplication.getInstance();
				// Token and member are stored before the chat login and loginSuccess so the
				// refreshed host can read them.
				myapp.setAccessToken(memberLogin.getAccess_token());
				Member member = memberLogin.getMember();
				
				myapp.setMember(member);
				
				// The chat login takes the member id as a string.
				ChatLogin.getInstance(context).login("" + member.getMemberId());
				loginSuccess();
				break;
			case 2:
				Toast.makeText(context, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_LONG).show();
				break;
			case 99:
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// hasShowErrorToast is checked so the user never gets two error toasts for one
			// failure.
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
