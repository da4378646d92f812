package com.lx.app.user.userinfo.activity;

import android.os.Bundle;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;

/**
 * 登录界面：显示LoginView，登录成功后由LoginView关闭本界面
 *
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}
}
