/*
 * Lets a signed-in member reset the wallet payment password with an SMS code. The code button
 * sends the typed phone number through walltCheckPhone, and on status 1 WalltCheckPhoneHandler
 * calls count(), which swaps the button for a 60-second countdown. A Timer drives the countdown by
 * posting messages to handler, which updates the views on the main thread. The confirm button runs
 * check() and then openWallet(). check() must run first because it fills the phone, code and
 * password fields that openWallet() sends, and OpenWalletHandler turns the server status into a
 * toast, finishing the screen on success.
 */
package com.lx.app.user.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.Response;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 支付密码修改界面
 *
 */
public class FindPayPasswordActivity extends BaseActivity {
	
	/**
	 * Read once in onCreate; supplies the account and access_token sent with both requests.
	 */
	private MyApplication instance;
	private Member member;

	private EditText phoneEdt;
	private EditText codeEdt;
	private EditText newPwdEdt,repeatEdt;
	private Button codeBtn;
	private Button sureBtn;
	private TextView countCodeTxt;
	
	/**
	 * Set only by check() and read by openWallet(); the number passed to walltCheckPhone is not
	 * stored, so the number submitted is whatever is in the field at confirm time.
	 */
	private String phone;
	private String code;
	private String newPwd,repeatPwd;
	
	/**
	 * Created anew by each count() call and cancelled either by handler at zero or in onDestroy.
	 */
	private Timer timer;
	
	/**
	 * msg.what carries the seconds left; the countdown task posts here so that the views are
	 * touched only on the thread that created this handler.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With the task starting at 60, the text reads 60, 59 … 1 seconds; the message with 0
			// arrives about 60 s after the SMS succeeded and restores the button.
			if(msg.what > 0){
				countCodeTxt.setText(msg.what+"秒后重发");
			}else{
				countCodeTxt.setVisibility(View.GONE);
				codeBtn.setVisibility(View.VISIBLE);
				timer.cancel();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pay_password);
		instance=MyApplication.getInstance();
		member = instance.getMember();
		initView();
		
	}
	
	public void initView(){
		phoneEdt=(EditText)findViewById(R.id.find_pay_password_phone);
		codeEdt=(EditText)findViewById(R.id.find_pay_password_code);
		codeBtn=(Button)findViewById(R.id.find_pay_password_code_btn);
		codeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only emptiness is checked here; the number is sent untrimmed, unlike in check().
				String phoneStr=phoneEdt.getText().toString();
				if(!TextUtils.isEmpty(phoneStr)){
					walltCheckPhone(phoneStr);
				}else{
					Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		countCodeTxt=(TextView)findViewById(R.id.find_pay_password_count_code);
		newPwdEdt=(EditText)findViewById(R.id.find_pay_password_newPwd);
		repeatEdt=(EditText)findViewById(R.id.find_pay_password_repeatpwd);
		findViewById(R.id.find_pay_password_sure_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				
				// openWallet reads the fields that check() has just stored, so a passing check()
				// must come first.
				if(check()){
					openWallet();
				}
				
			
				
			}
		});
		
	}
	
	        /**
	         * Returns true only when phone, code and both passwords are non-empty after trimming
	         * and the two passwords match; rules are tested in that order and only the first
	         * failure shows a toast. The trimmed values are stored in the fields as a side effect.
	         */
	        public boolean check(){
		
		     boolean isSuccess = false;
	
		     phone=phoneEdt.getText().toString().trim();
		
		     code=codeEdt.getText().toString().trim();
		
		     newPwd=newPwdEdt.getText().toString().trim();
		
		     repeatPwd=repeatEdt.getText().toString().trim();
		
		     if(TextUtils.isEmpty(phone)){
			
			        Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		
		     }else if(TextUtils.isEmpty(code)){
			
			        Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
			
		     }else if(TextUtils.isEmpty(newPwd)){
			
			        Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
			
		     }else if(TextUtils.isEmpty(repeatPwd)){
			
			        Toast.makeText(context, "重复密码不能为空", Toast.LENGTH_SHORT).show();
			
		     }else if(!repeatPwd.equals(newPwd)){
			
			       Toast.makeText(context, "重复密码和新密码不相同", Toast.LENGTH_SHORT).show();
			
		    }else{
			
			     isSuccess = true;
		
		     }
		
		       return isSuccess;
		
	         }
	
	
	
       /**
        * Status 1 closes the screen, 88 opens LoginActivity without closing this one, and any
        * status not listed shows the generic failure toast.
        */
       private class OpenWalletHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			switch(response.getStatus()){
			    case 1:{
				
				    Toast.makeText(context, "找回成功", Toast.LENGTH_SHORT).show();
	
				    finish();
	
				    break;
				
			    }
			
			    case 2:{
				
				    Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				
				    break;
				
			    }
			
			    case 3:{
				
				    Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				
				    break;
				
			    }
			
			    case 4:{
				
				    Toast.makeText(context, "验证码不正确", Toast.LENGTH_SHORT).show();
				
				    break;
				
			    }
			
			    case 5:{
				
				    Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
				
				    break;
				
			    }
			
			    case 6:{
				
				    Toast.makeText(context, "用户未绑定这个号码", Toast.LENGTH_SHORT).show();
				
				    break;
				
			    }
			
			    case 88:{
				
				    Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				
				    startActivity(new Intent(context, LoginActivity.class));
				
				    break;
				
			    }
			
			   default:{
				
				   Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
				
				   break;
				
			}
			
		     
		   }
		
	    }

		@Override
		public void onFailure(Throwable error) {

    		// The fallback toast appears only when HttpUtil.hasShowErrorToast returns false for
    		// this error.
    		if(!HttpUtil.hasShowErrorToast(error)){
    			Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
    		}

		}
		
      }
	
       /**
        * Only status 1 starts the countdown; every other status just shows a toast and leaves the
        * code button visible.
        */
       private class WalltCheckPhoneHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			switch(response.getStatus()){
			   case 1:{
				
				   Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				
				   count();
				
				   break;
			
			   }
			
			   case 2:{
				
				   Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				
				   break;
			
			   }
			
			   case 3:{
				
				   Toast.makeText(context, "手机号码为空或者手机号码格式错误", Toast.LENGTH_SHORT).show();
				
				   break;
			
			   }
			
			   case 4:{
				
				   Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
				
				   break;
			
			   }
			
			   case 5:{
				
				   Toast.makeText(context, "用户没有绑定过这个号码", Toast.LENGTH_SHORT).show();
				
				   break;
			
			   }
			
			   case 88:{
				
				   Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				
				   break;
			
			   }
			
			   default:{
				
				   Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
				
				   break;
				
			}
			
		 
		   }
		
	    }

		@Override
		public void onFailure(Throwable error) {

		if(!HttpUtil.hasShowErrorToast(error)){
    			
    			Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			
		}
		
	   }
		
     }
	
	/**
	 * Only the MD5 digest of the new password goes into new_payPassword; the repeat password is
	 * never sent, and yzm carries the trimmed code from check().
	 */
	public void openWallet(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("phone", phone);
		
		
		map.put("yzm", code);
		map.put("new_payPassword", MD5Util.getMD5(newPwd));
		HttpUtil.get(context, ActionURL.FIND_SET_PASSWORD, map,new OpenWalletHandler(),"正在修改");
	}
	
	/**
	 * Uses the phone parameter rather than the phone field, which stays unset until check() runs.
	 */
	public void walltCheckPhone(String phone){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("phone", phone);
		HttpUtil.get(context, ActionURL.FIND_CHECK_PHONE, map, new WalltCheckPhoneHandler(),"正在发送短信");
	}
	
	/**
	 * Called only after the SMS request succeeds; hides the button so no new request can be made
	 * while the countdown runs.
	 */
	public void count(){
		countCodeTxt.setVisibility(View.VISIBLE);
		codeBtn.setVisibility(View.GONE);
		
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
		int i=60;
			
			@Override
			public void run() {
				Message msg = new Message();
				// Postfix decrement: the first tick posts 60 and the next stores 59, so the ticks
				// at 0 s, 1 s … 60 s post 60 down to 0.
				msg.what = i--;
				handler.sendMessage(msg);
			}
		};
		
		// A delay of 0 and a period of 1000 ms make the first tick fire immediately and the rest
		// once a second.
		timer.schedule(timerTask, 0, 1000);
	}
	
	@Override
	protected void onDestroy() {
		// timer is null if no SMS was ever sent successfully.
		if(timer != null){
			timer.cancel();
		}
		// Drops queued countdown messages so that handleMessage never runs against the views after
		// the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
