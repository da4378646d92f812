/*
 * Runs a two-step sign-up inside one container. The phone-check view is shown first, and
 * setPassword swaps in the password view and recolors the step radio buttons. getPhoneCode asks
 * the server to send a code to the public phone field. On success, type 1 moves on to step two,
 * and any other type calls the password view's count. mStep and phone are saved across recreation,
 * so an activity restored at step two reopens the password view.
 */
package com.lx.app.user.userinfo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.register.CheckPhoneView;
import com.lx.app.view.register.SetPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterNewActivity extends BaseActivity{
	
	/**
	 * Bundle key for the saved step number.
	 */
	private static final String STEP = "step";

	private CheckPhoneView checkPhoneView;
	RadioButton checkPhoneRbtn, setPasswordRbtn, addUserinfoRbtn;
	public String phone;
	private SetPasswordView setPasswordView;
	private int type;
	/**
	 * Starts at step 1 and is set to 2 only by setPassword.
	 */
	private int mStep = 1;
	private ViewGroup viewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_guide);
		initView();
		// 从savedInstanceState读取状态
		if (savedInstanceState != null) {
			// A missing key gives -1 and only 2 changes anything. initView has already added the
			// phone-check view, so step 1 needs no extra work.
			int savedStep = savedInstanceState.getInt(STEP, -1);
			phone = savedInstanceState.getString("phone");
			if (savedStep == 2) {
				setPassword();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STEP, mStep);
		outState.putString("phone", phone);
	}
	
	public void initView(){
		viewGroup = (ViewGroup) findViewById(R.id.contentlayout);
		checkPhoneRbtn = (RadioButton) findViewById(R.id.check_phone);
		setPasswordRbtn = (RadioButton) findViewById(R.id.set_password);
		findViewById(R.id.to_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkPhoneView = new CheckPhoneView(context, RegisterNewActivity.this);
		viewGroup.addView(checkPhoneView);
	}
	
	public void setPassword(){
		mStep = 2;
		checkPhoneRbtn.setTextColor(getResources().getColor(R.color.register_txt));
		setPasswordRbtn.setTextColor(getResources().getColor(R.color.check_register_txt));
		// Clearing the container removes the phone-check view before the password view is added,
		// so only one step is shown at a time.
		viewGroup.removeAllViews();
		setPasswordView = new SetPasswordView(context, this);
		viewGroup.addView(setPasswordView);
	}
	
	public void getPhoneCode(int type){
		// type is kept in a field because the response handler reads it later. A type other than 1
		// needs setPassword to have run already, since it calls setPasswordView.count().
		this.type = type;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		HttpUtil.get(context, ActionURL.GUIDE_REGISTER_GET_CODE, map, 
				new getPhoneCodeHandler(), "正在获取验证码");
	}
	
	public class getPhoneCodeHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jsonObject = new JSONObject(response);
			// optInt gives 0 when status is missing, which falls into the default failure toast.
			int status = jsonObject.optInt("status");
			switch (status) {
			case 1:
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				if(type == 1){
					setPassword();
				} else {
					setPasswordView.count();
				}
				break;
			case 2:
				Toast.makeText(context, "手机号为空或格式不正确", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "手机号已使用", Toast.LENGTH_SHORT).show();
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
}
