/*
 * Exercises registration, password recovery, password change and logout against the stub server,
 * and checks both the screens and the stored member records. setUp signs out before each test, so
 * flows that start from the main screen's my-info tab see its logged-out LoginView. Tests that
 * need a member sign in with TestSignIn. Screens are reached as the app reaches them:
 * loginViewButton clicks a button, and open builds the activity from the intent that the click
 * started, after checking its target. Server answers are awaited with server.await, while refusals
 * made on the device before any request are read from the toast at once.
 */
package com.lx.app.user.userinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.MainActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.setting.activity.MoreActivity;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.util.MD5Util;
import com.lx.stubserver.Rec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account: register, find and change the login password, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class AccountTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Its started-activity queue is where the tests pick up the screens the app opens after a
	 * click.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Every test starts logged out, which the LoginView flows and the registration of a fresh
		// phone rely on.
		TestSignIn.out();
	}

	@Test
	public void registerWithPhoneAndCodeThenLogIn() {
		RegisterNewActivity register = open(loginViewButton(R.id.btn_regist), RegisterNewActivity.class);
		type(register, R.id.mobilePhoneEdt, "13700000009");
		// Asking for the code moves the screen to a step with user_phone_txt. That view is absent
		// before, so the wait is for it to exist.
		register.findViewById(R.id.commit_code_btn).performClick();
		server.await(() -> register.findViewById(R.id.user_phone_txt) != null);
		assertEquals("13700000009", text(register, R.id.user_phone_txt));

		// codeFor reads the code the server stored for this phone when it was requested.
		type(register, R.id.codeEdt, server.store().codeFor("13700000009"));
		type(register, R.id.new_password, "secret1");
		type(register, R.id.confirm_password_str, "secret1");
		type(register, R.id.nick_name_edt, "新游客");
		register.findViewById(R.id.registerButton).performClick();
		// A successful registration closes the screen, opens SetHeadActivity and leaves the new
		// member signed in MyApplication.
		server.await(register::isFinishing);

		assertEquals(SetHeadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13700000009", MyApplication.getInstance().getMember().getAccount());
		Rec stored = server.store().memberByAccount("13700000009");
		assertEquals("新游客", stored.str("nickName"));

		// Signing out and logging back in with the chosen password shows it was stored, and the
		// memberId from the login must equal the stored record's. The record's id is read with 0
		// as its default.
		TestSignIn.out();
		logIn("13700000009", "secret1");
		assertEquals(stored.num("memberId", 0), (int) MyApplication.getInstance().getMember().getMemberId());
	}

	@Test
	public void registrationNeedsTheAgreementAndRefusesABadOrUsedPhoneAnEmptyFieldAndAWrongCode() {
		RegisterNewActivity register = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
		TextView agreement = (TextView) register.findViewById(R.id.agreement);
		((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
		assertEquals(UserAgreementActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		((CheckBox) register.findViewById(R.id.ischeck)).setChecked(false);
		type(register, R.id.mobilePhoneEdt, "13700000009");
		register.findViewById(R.id.commit_code_btn).performClick();
		assertEquals("请阅读达人注册协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) register.findViewById(R.id.ischeck)).setChecked(true);

		// Both the malformed phone and the one already in use are refused with awaited toasts.
		// 13800000001 is an existing member, the one the other tests here log in with.
		type(register, R.id.mobilePhoneEdt, "12345");
		register.findViewById(R.id.commit_code_btn).performClick();
		server.await(() -> "手机号为空或格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.mobilePhoneEdt, "13800000001");
		register.findViewById(R.id.commit_code_btn).performClick();
		server.await(() -> "手机号已使用".equals(ShadowToast.getTextOfLatestToast()));

		type(register, R.id.mobilePhoneEdt, "13700000009");
		register.findViewById(R.id.commit_code_btn).performClick();
		// Waits for the code field to appear before filling the rest of the form.
		server.await(() -> register.findViewById(R.id.codeEdt) != null);
		type(register, R.id.new_password, "secret1");
		type(register, R.id.confirm_password_str, "secret1");
		type(register, R.id.nick_name_edt, "新游客");
		// An empty code is refused on the device, and the toast is read at once.
		register.findViewById(R.id.registerButton).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		type(register, R.id.codeEdt, wrongCode("13700000009"));
		register.findViewById(R.id.registerButton).performClick();
		server.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code leaves no member stored under the phone and the screen still open.
		assertNull(server.store().memberByAccount("13700000009"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void findAForgottenPasswordByPhoneThenLogInWithTheNewOne() {
		FindPasswordActivity find = open(loginViewButton(R.id.btn_retrievepassword), FindPasswordActivity.class);
		// The next button is disabled before any phone has been typed.
		assertFalse(find.findViewById(R.id.next).isEnabled());
		type(find, R.id.confirm_mobile, "13800000001");
		find.findViewById(R.id.next).performClick();
		server.await(() -> find.findViewById(R.id.confirm_code) != null);

		// The code the server stored, with two equal passwords of at least six characters, lets
		// the reset succeed and close the screen.
		type(find, R.id.confirm_code, server.store().codeFor("13800000001"));
		type(find, R.id.confirm_pwd, "newpass1");
		type(find, R.id.confirm_repeatpwd, "newpass1");
		find.findViewById(R.id.confirm_btn).performClick();
		server.await(find::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

		logIn("13800000001", "newpass1");
		assertEquals("13800000001", MyApplication.getInstance().getMember().getAccount());
	}

	@Test
	public void findingAPasswordRefusesAnUnknownPhoneAShortPasswordAndAWrongCode() {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.confirm_mobile, "13711112222");
		find.findViewById(R.id.next).performClick();
		server.await(() -> "该手机号码暂无绑定用户".equals(ShadowToast.getTextOfLatestToast()));

		type(find, R.id.confirm_mobile, "13800000001");
		find.findViewById(R.id.next).performClick();
		server.await(() -> find.findViewById(R.id.confirm_code) != null);
		type(find, R.id.confirm_code, wrongCode("13800000001"));
		// The three-letter password is refused on the device before the wrong code is ever sent,
		// so the length rule is checked first.
		type(find, R.id.confirm_pwd, "new");
		type(find, R.id.confirm_repeatpwd, "new");
		find.findViewById(R.id.confirm_btn).performClick();
		assertEquals("密码长度必须大于等于6位", ShadowToast.getTextOfLatestToast());

		type(find, R.id.confirm_pwd, "newpass1");
		type(find, R.id.confirm_repeatpwd, "newpass1");
		find.findViewById(R.id.confirm_btn).performClick();
		server.await(() -> "验证码验证错误".equals(ShadowToast.getTextOfLatestToast()));
		// The stored password is still the MD5 of 123456, this member's starting password, so
		// neither refused attempt changed it.
		assertEquals(MD5Util.getMD5("123456"), server.store().memberByAccount("13800000001").str("_password"));
	}

	@Test
	public void changeThePasswordWhileLoggedIn() {
		TestSignIn.as(server, "13800000001");
		EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
		// A wrong current password is refused by the server, not on the device.
		changePassword(edit, "wrong1", "changed1");
		server.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		changePassword(edit, "123456", "changed1");
		server.await(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the password as an MD5 hash, so the hash of the new one is compared.
		assertEquals(MD5Util.getMD5("changed1"), server.store().memberByAccount("13800000001").str("_password"));

		// A token that is no longer valid sends the member to log in again.
		MyApplication.getInstance().setAccessToken("expired");
		changePassword(edit, "changed1", "changed2");
		server.await(() -> "未登录或凭证已过期".equals(ShadowToast.getTextOfLatestToast()));
		// Besides the toast, the expired token starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		TestSignIn.out();
		// Logging in with changed1 and not changed2 shows that the request with the expired token
		// changed nothing.
		logIn("13800000001", "changed1");
		assertEquals("13800000001", MyApplication.getInstance().getMember().getAccount());
	}

	@Test
	public void logOutFromTheSettingsThenTheMyInfoTabShowsLogin() {
		TestSignIn.as(server, "13800000001");
		// The controller is kept so the main screen's lifecycle can be driven around the logout.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Activity myInfo = myInfoTab(main.get());
		assertEquals(View.VISIBLE, myInfo.findViewById(R.id.userInfoView).getVisibility());

		myInfo.findViewById(R.id.more_btn).performClick();
		MoreActivity more = open(shadowOf(app).getNextStartedActivity(), MoreActivity.class);
		// The main screen is paused and stopped while the settings are in front. Restarting it
		// later runs the lifecycle that shows the logged-out tab.
		main.pause().stop();
		more.findViewById(R.id.logout_btn).performClick();
		// Logout asks for confirmation first, and the positive button performs it.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(more.isFinishing());
		assertNull(MyApplication.getInstance().getMember());

		main.restart().start().resume();
		assertEquals(View.VISIBLE, myInfo.findViewById(R.id.loginView).getVisibility());
		assertEquals(View.GONE, myInfo.findViewById(R.id.userInfoView).getVisibility());
	}

	/** Clicks a button of the my-info tab's LoginView (logged out) and returns what it started. */
	private Intent loginViewButton(int id) {
		// Builds a fresh main screen on each call. With no one signed in, the my-info tab shows
		// the LoginView buttons.
		myInfoTab(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Switches the main screen to the my-info tab; returns the tab's activity. */
	private static Activity myInfoTab(MainActivity main) {
		// The main screen hosts its tabs as child activities of its LocalActivityManager, so the
		// tab's views are looked up on the current child and not on main.
		main.findViewById(R.id.my_info).performClick();
		Activity myInfo = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(myInfo instanceof MyInfoActivity);
		return myInfo;
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Fails early when the intent targets another screen, then builds the activity from that
		// same intent so its extras are kept.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through LoginActivity's LoginView and waits until it closes. */
	private void logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_acount, account);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		// A successful login closes the screen, so closing is the wait condition.
		server.await(login::isFinishing);
	}

	/** A code that is not the one the server sent to the phone. */
	private String wrongCode(String phone) {
		// Returns 000000 unless that is the real code, in which case it returns 111111. For
		// example, a stored 000000 gives 111111, so the result never equals the stored code.
		return "000000".equals(server.store().codeFor(phone)) ? "111111" : "000000";
	}

	private void changePassword(EditPasswordActivity edit, String current, String changed) {
		type(edit, R.id.currentPasswodEdt, current);
		type(edit, R.id.newPasswordEdt, changed);
		type(edit, R.id.confirmNewPasswordEdt, changed);
		// Moves focus to the confirm field before the button is clicked.
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.confirmNewPasswordEdt)); // the field typed in last
		edit.findViewById(R.id.editPasswordBtn).performClick();
	}

	/**
	 * Sets the text directly. setText also runs any TextWatcher the screen attached, as typing
	 * would.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
