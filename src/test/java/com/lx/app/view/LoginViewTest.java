/*
 * Checks that logging in through the login view of LoginActivity with a wrong password leaves no
 * member in MyApplication and keeps the activity open. Each test starts signed out. typeAndLogin
 * builds the activity, fills the account and password fields of the view found by R.id.loginView
 * and clicks its login button. The test then waits on the server rule for the reply's toast before
 * asserting.
 */
package com.lx.app.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.userinfo.activity.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in through the login screen's LoginView against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void signedOut() {
		// Signing out before each test means the null member checked later comes from this login
		// attempt and not from an earlier sign-in.
		TestSignIn.out();
	}

	private LoginActivity typeAndLogin(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginView view = (LoginView) activity.findViewById(R.id.loginView);
		((EditText) view.findViewById(R.id.et_acount)).setText(account);
		((EditText) view.findViewById(R.id.et_pwd)).setText(password);
		view.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	@Test
	public void refusesAWrongPassword() {
		LoginActivity activity = typeAndLogin("13800000001", "1234567");
		// The wait ends only when the wrong name or password toast shows. Asserting before that
		// would check state from before the reply was handled.
		server.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		assertNull(MyApplication.getInstance().getMember());
		assertFalse(activity.isFinishing());
	}
}
