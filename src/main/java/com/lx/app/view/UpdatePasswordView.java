/*
 * The final step of a password reset hosted in FindPasswordActivity, whose phone field is read for
 * both requests. At construction a 60-second countdown starts; a Timer thread sends one message
 * per second to the handler, which updates the label and, at zero, shows the resend button and
 * cancels the timer. A successful resend restarts the countdown. Submit checks the inputs and
 * posts the phone, the code and the MD5 of the new password. On success the timer is cancelled,
 * pending messages are dropped and the host Activity finishes.
 */
package com.lx.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.response.Response;
import com.lx.app.user.userinfo.activity.FindPasswordActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UpdatePasswordView extends LinearLayout{

	private Context context;
	private EditText pwd,repeatPwd;
	private String strPwd,strRepeatPwd;
	private EditText confirmCodeEdt;
	private TextView confirmCountCodeTxt;
	private Button againCodeBtn;
	private String codeStr;
	/**
	 * Replaced by each call to count.
	 */
	private Timer timer;
	
	public UpdatePasswordView(Context context) {
		super(context);
		this.context = context;
		initView();
		// The countdown starts at construction, so resend stays hidden for the first 60 seconds.
		count();
	}
	
	public void initView(){
		
		View layout = LayoutInflater.from(context).inflate(R.layout.view_updatepassword, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.FILL_PARENT);
		addView(layout, params);
		
		// findViewById searches the layout that was just added as a child of this view.
		pwd = (EditText) findViewById(R.id.confirm_pwd);
		repeatPwd = (EditText) findViewById(R.id.confirm_repeatpwd);
		confirmCodeEdt = (EditText) findViewById(R.id.confirm_code);
		confirmCountCodeTxt = (TextView) findViewById(R.id.confirm_countcode);
		againCodeBtn = (Button) findViewById(R.id.confirm_againcode);
		//重新发送验证码
		againCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				againCode();
			}
		});
		//提交
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (verify()) {
					updatePassword();
				}
			}
		});
		
	}
	
	/* 
     * 改变获取验证码内容 
     */ 
	Handler handler = new Handler(){
		// Created on the constructing thread, the UI thread, so the Timer's messages change views
		// on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// what counts down from 60 to 1 to label the remaining seconds; 0 hides the label,
			// shows the resend button and stops the timer.
			if(msg.what > 0) {
				confirmCountCodeTxt.setText(msg.what + "秒后重发"); 
			}else{
				confirmCountCodeTxt.setVisibility(View.GONE);
				againCodeBtn.setVisibility(View.VISIBLE);
				timer.cancel();
			}
		}
	};
	
	/**
	 * 重新获取验证码
	 */
	public void againCode() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The host must be FindPasswordActivity; its phone field is the number the code is sent
		// to.
		map.put("phone", ((FindPasswordActivity)context).phone);
		
		HttpUtil.get(context, ActionURL.FINDT_LOGINE_PASSWORD, map, new AgainCodeHandler(), "正在获取验证码");
	}
	
	public void count() {
		confirmCountCodeTxt.setVisibility(View.VISIBLE);
		againCodeBtn.setVisibility(View.GONE);
		// A new Timer is created on every call, including the call after a successful resend.
		timer = new Timer();
		TimerTask timerTask =new TimerTask() {
			// The counter starts at 60 in each new task; the first tick runs immediately and then
			// every 1000 ms, so messages 60 down to 0 take about 60 seconds.
			int i = 60;
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * 验证
	 */
	public boolean verify() {
		// Checks in order: empty password, empty repeat, password shorter than 6, mismatch, empty
		// code. For example "abc12" typed twice fails the length check before the comparison.
		boolean rst = false;
		strPwd = pwd.getText().toString().trim();
		strRepeatPwd = repeatPwd.getText().toString().trim();
		codeStr = confirmCodeEdt.getText().toString().trim();
		
		if (TextUtils.isEmpty(strPwd)) {
			Toast.makeText(context, "新密码不能为空", Toast.LENGTH_LONG).show();
		}else if (TextUtils.isEmpty(strRepeatPwd)) {
			Toast.makeText(context, "重复密码不能为空", Toast.LENGTH_LONG).show();
		}else if (strPwd.length() < 6) {
			Toast.makeText(context, "密码长度必须大于等于6位", Toast.LENGTH_LONG).show();
		}else if (!strPwd.equals(strRepeatPwd)) {
			Toast.makeText(context, "新密码和重复密码不一致", Toast.LENGTH_LONG).show();
		}else if (TextUtils.isEmpty(codeStr)) {
			Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
		}else {
			rst = true;
		}
		
		return rst;
	}
	
	/**
	 * 修改密码
	 */
	public void updatePassword() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("phone", ((FindPasswordActivity)context).phone);
		requestMap.put("yzm", codeStr);
		// Only the MD5 hash of the new password is sent.
		requestMap.put("new_password", MD5Util.getMD5(strPwd));
		
		HttpUtil.post(context, ActionURL.UPDATE_LOGIN_PASSWORD, requestMap, new RegisterHandler(), "修改中");
	}
	
	/**
	 * 重新获取验证码回调
	 */
	private class AgainCodeHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				count();
				break;
			case 2:
				Toast.makeText(context, "手机号码为空号，发送失败", Toast.LENGTH_SHORT).show();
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
	
	/**
	 * 重置密码回调
	 *
	 */
	private class RegisterHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			// Parsed with JSONObject; optInt gives 0 for a missing status, which falls through to
			// the default failure toast.
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			switch (status) {
			case 1:
				// 找回密码成功
				Toast.makeText(context, "重置密码成功", Toast.LENGTH_LONG).show();
				// The timer is stopped and queued ticks are removed before finishing, so no
				// message changes the views after the Activity closes.
				timer.cancel();
				handler.removeCallbacksAndMessages(null);
				((FindPasswordActivity)context).finish();
				break;
			case 2:
				Toast.makeText(context, "验证码或者密码未填写完全", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(context, "手机号码为空，或者未填写手机号码", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(context, "验证码验证错误", Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(context, "该手机号未绑定", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, "重置密码失败", Toast.LENGTH_LONG).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "重置密码失败", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
}
