/*
 * Shows a password-management screen whose login-password row is hidden when the launching
 * intent's "type" extra equals "1". The pay-password entries open their screens directly. The
 * login-password change is started for a result under request code 103. A RESULT_OK reply to it
 * makes this screen hand result 102 to its own caller and close.
 */
package com.lx.app.user.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;

/**
 * <p>
 * 类名:UserinfoPasswordManageActivity.java
 * <p/>
 * <p>
 * 功能:用户信息-密码管理-Activity
 */

public class UserinfoPasswordManageActivity extends BaseActivity {

	public static final int SET_PASSWORD_RESULT = 103;

	private View loginView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_password_manger);

		loginView = findViewById(R.id.login_relative);

		String type = getIntent().getStringExtra("type");
		// Any other value shows the row, including a missing extra, since "1".equals(null) is
		// false.
		if ("1".equals(type)) {
			loginView.setVisibility(View.GONE);
		} else {
			loginView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击事件：修改支付密码
	 */
	public void updatepaypassword(View view) {
		startActivity(new Intent(context, UpdatePayPasswordActivity.class));
	}

	/**
	 * 点击事件：找回支付密码
	 */
	public void findpaypassword(View view) {
		startActivity(new Intent(context, FindPayPasswordActivity.class));
	}

	/**
	 * 点击事件：修改登录密码
	 */
	public void updateloginpassword(View view) {
		startActivityForResult(new Intent(context, UpdateUserInfoLoginPasswordActivity.class), SET_PASSWORD_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK reply to request 103 acts here; cancelled replies and other request codes
		// leave the screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SET_PASSWORD_RESULT:
				setResult(102);
				finish();
				break;
			}
		}
	}
}
