/*
 * Second registration step. It shows the phone number stored on RegisterNewActivity and starts a
 * 60-second countdown before a new code can be requested. It checks the password, confirmation,
 * code and nickname, then sends the MD5-hashed password with the code and nickname to the register
 * endpoint. On status 1 it saves the token and member in MyApplication, logs in to the chat
 * service, opens SetHeadActivity and finishes the hosting activity. A Timer thread ticks the
 * countdown, and a Handler applies each tick to the views on the UI thread.
 */
package com.lx.app.view.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.ChatLogin;
import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.userinfo.activity.RegisterNewActivity;
import com.lx.app.user.userinfo.activity.SetHeadActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置密码
 */
public class SetPasswordView extends LinearLayout{
	private Context context;
	private RegisterNewActivity activity;
	private EditText newPasswordEdt;
	private EditText confirmPasswordEdt;
	private Button registerBtn ;
	private TextView countCodeTxt;
	private Button codeBtn;
	private EditText codeEdt;
	private MyApplication instance;
	private TextView userPhoneTxt;
	private  EditText nickNameEdt;
	/**
	 * count runs after initView because it toggles countCodeTxt and codeBtn, which are only found
	 * once the layout is inflated; activity.phone must already be set, since it is read once
	 * during initView.
	 */
	public SetPasswordView(Context context,RegisterNewActivity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		//应用实例
		instance = MyApplication.getInstance();	
		initView();
		count();
	}
	public void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.view_set_password, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(view,params);
		
		newPasswordEdt = (EditText) findViewById(R.id.new_password);
		confirmPasswordEdt = (EditText) findViewById(R.id.confirm_password_str);
		registerBtn = (Button) findViewById(R.id.registerButton);
		codeEdt = (EditText) findViewById(R.id.codeEdt);
		codeBtn = (Button) findViewById(R.id.codeBtn);
		countCodeTxt = (TextView) findViewById(R.id.countcode);
		userPhoneTxt = (TextView) findViewById(R.id.user_phone_txt);
		// The phone is copied into the TextView only here, so later changes to activity.phone are
		// not shown.
		userPhoneTxt.setText(activity.phone);
		nickNameEdt = (EditText) findViewById(R.id.nick_name_edt);
		//重发按钮
		codeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//获取验证码
				activity.getPhoneCode(2);
			}
		});
		//设置
		registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String newPasswordStr = newPasswordEdt.getText().toString();
				String confirmPasswordStr = confirmPasswordEdt.getText().toString();
				String codeStr = codeEdt.getText().toString();	
				String nickName = nickNameEdt.getText().toString();	
				// register is only called when every check passes; otherwise checkPassword has
				// already shown a toast.
				if(checkPassword(newPasswordStr,confirmPasswordStr,codeStr,nickName))
					register(newPasswordStr,codeStr,nickName);
			}				
		});
	}
	/**
	 * 校验
	 * @param newPassword
	 * @param confirmPassword
	 * @return
	 */
	public boolean checkPassword(String newPassword,String confirmPassword,String codeStr,String nickName){
		// The checks form an else-if chain, so only the first failing check shows its toast; for
		// example, an empty password and an empty code together report only the password.
		boolean phoneOK = true;
		if(TextUtils.isEmpty(newPassword)){
			Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
			phoneOK = false;
		}else if(TextUtils.isEmpty(confirmPassword)){
			Toast.makeText(context, "重复密码不能为空", Toast.LENGTH_SHORT).show();
			phoneOK = false;
		}else if(confirmPassword.length()<6 && newPassword.length() < 6){
			Toast.makeText(context, "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
			phoneOK = false;
		}else if(!confirmPassword.equals(newPassword)){
			Toast.makeText(context, "新密码和确定密码不相同", Toast.LENGTH_SHORT).show();
			phoneOK = false;
		}else if(TextUtils.isEmpty(codeStr)){
			Toast.makeText(context,"验证码不能为空", Toast.LENGTH_SHORT).show();
			phoneOK = false;
		}else if(TextUtils.isEmpty(nickName)){
			Toast.makeText(context,"昵称不能为空", Toast.LENGTH_SHORT).show();
			phoneOK = false;
		
		}
		return phoneOK;
	}
	/**
	 * 注册
	 */
	public void register(String password,String codeStr,String nickName){
		HashMap<String , Object> requestMap = new HashMap<String,Object>();
		requestMap.put("account",activity.phone);
		// Only the hash of the password is sent; the confirmation field is not sent, and the
		// account comes from activity.phone.
		requestMap.put("password", MD5Util.getMD5(password));
		//验证码
		requestMap.put("yzm",codeStr);
		requestMap.put("nickName",nickName);
		//提交
		HttpUtil.get(context, ActionURL.GUIDE_REGISTER,requestMap,new RegisterHandler(),"正在注册");
	}

	/**
	 * Kept as a field so the Handler can cancel it when the countdown reaches zero.
	 */
	private Timer timer;
	/**
	 * 计时
	 */
	public void count(){
		countCodeTxt.setVisibility(View.VISIBLE);
		codeBtn.setVisibility(View.GONE);
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			// The task runs at once and then every 1000 ms; post-decrement makes the messages
			// carry 60, 59, … 1, 0.
			int i = 60;
			@Override
			public void run() {
				Message msg = new Message();
				msg.what=i--;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 0,1000);
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the view, so the Timer
	 * thread's messages update the views on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Positive values show the remaining seconds; the 0 message hides the counter, shows
			// the resend button and stops the timer about 60 seconds after count() began.
			if(msg.what > 0){
				countCodeTxt.setText(msg.what+"秒后重发");
			}else{
				countCodeTxt.setVisibility(View.GONE);
				codeBtn.setVisibility(View.VISIBLE);
				timer.cancel();//取消任务
			}
		};
	};
	private class RegisterHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin responseObj =  JsonUtil.fromJson(content, ResponseMemberLogin.class);
			// The status code from the parsed JSON selects the branch: 1 is success, 2 to 4 are
			// specific errors.
			switch (responseObj.getStatus()) {
			case 1:
				Member member = responseObj.getMember();
				// The token and member are stored before the chat login and the next screen, so
				// both can rely on them.
				instance.setAccessToken(responseObj.getAccess_token());
				instance.setMember(member);
				Toast.makeText(context, "注册成功,完善个人信息", Toast.LENGTH_SHORT).show();
				//登录聊天服务
				ChatLogin.getInstance(context).login(member.getMemberId()+"");
				Intent intent = new Intent(context,SetHeadActivity.class);
				context.startActivity(intent);
				((Activity)context).finish();
				break;
			case 2:
				Toast.makeText(context, "必填项未填写", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "该用户已注册", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			// Any status other than 1 to 4 shows the generic failure toast.
			default:
				Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		@Override
		public void onFailure(Throwable error) {
			// The generic toast appears only when HttpUtil has not already shown one for this
			// error, so the user never sees two.
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
