/*
 * Records the access token when the screen opens and compares it in finish. A non-empty token that
 * differs from the recorded one, including any token when none was recorded, sets
 * MyInfoActivity.mRefresh. For example, opening with a null token and then logging in sets the
 * flag; closing without logging in leaves the token unchanged and sets nothing.
 */
package com.lx.app.user.userinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;

/**
 * 登录界面：显示LoginView，登录成功后由LoginView关闭本界面
 *
 */
public class LoginActivity extends BaseActivity {

	/** 打开本界面时的登录凭证 */
	private String accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		accessToken = MyApplication.getInstance().getAccessToken();
	}

	/**
	 * 关闭时若已重新登录（登录凭证变了），我的界面再显示时按登录的用户重新加载
	 */
	@Override
	public void finish() {
		String token = MyApplication.getInstance().getAccessToken();
		if (!TextUtils.isEmpty(token) && !token.equals(accessToken)) {
			MyInfoActivity.mRefresh = true;
		}
		super.finish();
	}
}
