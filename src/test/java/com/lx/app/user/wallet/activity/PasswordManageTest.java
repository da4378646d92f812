/*
 * Drives the password screens under Robolectric against a stub server held by a JUnit rule. Each
 * test signs a member in, builds an activity, fills its EditTexts, clicks, and waits on the server
 * until a toast or a finish shows that the request was answered. A screen started by another is
 * rebuilt from the intent its shadow recorded, so each chain follows the app's real navigation.
 * The final checks read the member record in the stub store, where pay and login passwords are
 * kept as MD5 strings. The helpers manage, clickRow and type are shared by the three tests.
 */
package com.lx.app.user.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lx.app.R;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.userinfo.activity.UpdateUserInfoActivity;
import com.lx.app.util.MD5Util;
import com.lx.stubserver.Rec;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The password management screen: pay password set by phone, changed, found; login password changed. */
@RunWith(RobolectricTestRunner.class)
public class PasswordManageTest {

	/**
	 * The stub server whose store the tests read and write; TestSignIn and each await call go
	 * through it.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void setThePayPasswordByPhoneThenChangeIt() {
		TestSignIn.as(server, "13900000001");
		// The record is read again after the server's writes and is expected to show the new
		// password, so it is fetched once, up front.
		Rec member = server.store().memberByAccount("13900000001");
		// The type extra decides which rows the manage screen shows; the last test shows that with
		// "1" the login-password row is gone.
		UserinfoPasswordManageActivity manage = manage("0");
		// The row is found by its label text, and the find screen is then built from the intent
		// the manage screen started.
		clickRow(manage, "找回支付密码");
		ActivityController<FindPayPasswordActivity> finding = Robolectric.buildActivity(FindPayPasswordActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup();
		FindPayPasswordActivity find = finding.get();
		type(find, R.id.find_pay_password_phone, "13900000001");
		find.findViewById(R.id.find_pay_password_code_btn).performClick();
		// The code request is asynchronous, so the test waits for the success toast; after that
		// the code button is expected to be hidden.
		server.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, find.findViewById(R.id.find_pay_password_code_btn).getVisibility());
		// The store keeps the code it sent to that phone, so the test types back exactly that
		// value.
		type(find, R.id.find_pay_password_code, server.store().codeFor("13900000001"));
		type(find, R.id.find_pay_password_newPwd, "246810");
		type(find, R.id.find_pay_password_repeatpwd, "246810");
		find.findViewById(R.id.find_pay_password_sure_btn).performClick();
		// The screen finishes only on success, so the toast and the stored hash are checked after
		// the wait.
		server.await(find::isFinishing);
		finding.destroy(); // its code countdown ends with it
		assertEquals("找回成功", ShadowToast.getTextOfLatestToast());
		// The stored value is the MD5 of the plain digits, so the app hashes the password before
		// sending it.
		assertEquals(MD5Util.getMD5("246810"), member.str("_payPassword"));

		// The same manage activity is still alive, so its next started intent is the update
		// screen.
		clickRow(manage, "修改支付密码");
		UpdatePayPasswordActivity update = Robolectric.buildActivity(UpdatePayPasswordActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		type(update, R.id.pay_update_current_Pwd, "246810");
		type(update, R.id.pay_update_newPwd, "135790");
		// The repeat differs in its last digit; the toast is asserted with no await, so this check
		// runs on the client before any request.
		type(update, R.id.pay_update_repeatPwd, "135791");
		update.findViewById(R.id.pay_update_sure_btn).performClick();
		assertEquals("新密码和重复密码不相同", ShadowToast.getTextOfLatestToast());
		type(update, R.id.pay_update_repeatPwd, "135790");
		update.findViewById(R.id.pay_update_sure_btn).performClick();
		// With matching fields the request goes out, and once the screen finishes the stored hash
		// is the new password's.
		server.await(update::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.getMD5("135790"), member.str("_payPassword"));
	}

	@Test
	public void findingOrChangingThePayPasswordRefusesMismatchesAWrongCodePhoneOrCurrentPassword() {
		// This member's own phone is 13800000001; typing 13900000001, the account the first test
		// signs in with, makes the server refuse to send a code.
		TestSignIn.as(server, "13800000001");
		ActivityController<FindPayPasswordActivity> finding = Robolectric.buildActivity(FindPayPasswordActivity.class).setup();
		FindPayPasswordActivity find = finding.get();
		type(find, R.id.find_pay_password_phone, "13900000001");
		find.findViewById(R.id.find_pay_password_code_btn).performClick();
		server.await(() -> "用户没有绑定过这个号码".equals(ShadowToast.getTextOfLatestToast()));
		// A refused phone leaves no code in the store.
		assertNull(server.store().codeFor("13900000001"));
		type(find, R.id.find_pay_password_phone, "13800000001");
		find.findViewById(R.id.find_pay_password_code_btn).performClick();
		server.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.store().codeFor("13800000001");
		// Picks a six-digit code certain to differ from the one sent: if the real code is 000000
		// it types 111111, otherwise 000000.
		type(find, R.id.find_pay_password_code, code.equals("000000") ? "111111" : "000000");
		type(find, R.id.find_pay_password_newPwd, "111222");
		type(find, R.id.find_pay_password_repeatpwd, "111223");
		find.findViewById(R.id.find_pay_password_sure_btn).performClick();
		// The repeat is one digit off, so the client rejects the form without calling the server.
		assertEquals("重复密码和新密码不相同", ShadowToast.getTextOfLatestToast());
		type(find, R.id.find_pay_password_repeatpwd, "111222");
		find.findViewById(R.id.find_pay_password_sure_btn).performClick();
		// With matching passwords the request reaches the server, which answers with the
		// wrong-code toast, and the screen stays open.
		server.await(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(find.isFinishing());
		finding.destroy(); // its code countdown ends with it
		// After the refused attempts the member's pay password is expected to equal this fixed
		// string, so neither attempt wrote a new one.
		assertEquals("2121d81000784cbd8761223a18abdfeb", server.store().memberByAccount("13800000001").str("_payPassword"));

		// Built with no launching intent; here only its checks are under test.
		UpdatePayPasswordActivity update = Robolectric.buildActivity(UpdatePayPasswordActivity.class).setup().get();
		type(update, R.id.pay_update_current_Pwd, "135790");
		type(update, R.id.pay_update_newPwd, "135790");
		type(update, R.id.pay_update_repeatPwd, "135790");
		update.findViewById(R.id.pay_update_sure_btn).performClick();
		// Equal current and new passwords are refused on the client, again without an await.
		assertEquals("当前密码和新密码不能相同", ShadowToast.getTextOfLatestToast());
		// A current password the server does not hold draws the wrong-current-password toast, and
		// the screen does not finish.
		type(update, R.id.pay_update_current_Pwd, "000000");
		update.findViewById(R.id.pay_update_sure_btn).performClick();
		server.await(() -> "当前密码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(update.isFinishing());
	}

	@Test
	public void changeTheLoginPasswordThenTheManageScreenReportsItAndCloses() {
		TestSignIn.as(server, "13800000001");
		// The profile screen starts the manage screen for a result; the manage screen is built
		// from that recorded intent.
		UpdateUserInfoActivity profile = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		profile.findViewById(R.id.passwordmanager_button).performClick();
		UserinfoPasswordManageActivity manage = Robolectric.buildActivity(UserinfoPasswordManageActivity.class,
				shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.login_relative).getVisibility());
		manage.findViewById(R.id.login_relative).performClick();
		// The request is kept because receiveResult later needs its intent to route the edit
		// screen's result back.
		ShadowActivity.IntentForResult asked = shadowOf(manage).getNextStartedActivityForResult();
		UpdateUserInfoLoginPasswordActivity edit = Robolectric.buildActivity(UpdateUserInfoLoginPasswordActivity.class,
				asked.intent).setup().get();
		type(edit, R.id.oldPwd, "654321");
		type(edit, R.id.newPwd, "abcdef");
		type(edit, R.id.repeatPwd, "abcdef");
		edit.findViewById(R.id.btn_sure).performClick();
		// A wrong old password draws the server's error toast and leaves the form open for a
		// retry.
		server.await(() -> "当前用户密码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		// Retyping 123456 as the old password succeeds, so that is this member's login password in
		// the store.
		type(edit, R.id.oldPwd, "123456");
		edit.findViewById(R.id.btn_sure).performClick();
		server.await(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The login password is also stored as MD5, under _password.
		assertEquals(MD5Util.getMD5("abcdef"), server.store().memberByAccount("13800000001").str("_password"));

		// Robolectric does not pass results between activities built apart, so the edit screen's
		// result code is fed to the manage screen by hand.
		shadowOf(manage).receiveResult(asked.intent, shadowOf(edit).getResultCode(), null);
		// After a login-password change, the manage screen answers its own caller with 102.
		assertEquals(102, shadowOf(manage).getResultCode());
		assertEquals(View.GONE, manage("1").findViewById(R.id.login_relative).getVisibility());
	}

	/**
	 * Builds and starts a manage screen whose intent carries only the type extra.
	 */
	private static UserinfoPasswordManageActivity manage(String type) {
		return Robolectric.buildActivity(UserinfoPasswordManageActivity.class,
				new Intent().putExtra("type", type)).setup().get();
	}

	/** Clicks the row that shows the label (the layout wires the row's onClick). */
	private static void clickRow(Activity activity, String label) {
		// Collects the matching views; if the label is absent, get(0) throws and the test fails.
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, and
		// the first match's parent is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	/**
	 * Sets the text directly, without key events; the screens read the fields only when their
	 * button is clicked.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
