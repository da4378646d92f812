/*
 * Exercises the my-info tab for a signed-in member. It checks the visitor view reached from
 * MainActivity, the guide tab's answer for a plain visitor, for an application under review and
 * for a certified guide, and the redirect to login when the token is refused. UserInfoView.index
 * is static, so it is reset around every test. content reads the view currently placed in
 * contentlayout, and most checks wait on the server rule until that view or its text has settled.
 */
package com.lx.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.MainActivity;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.guide.activity.AttestationGuideActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.user.userinfo.view.ExpertInfoView;
import com.lx.app.user.userinfo.view.MyInfoView;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The my-info tab while logged in: the visitor view, the guide view and the switch between them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class UserInfoViewTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@After
	public void leaveTheVisitorTab() {
		// the tab last shown is static app state; the guide view built here must not leak into other tests
		UserInfoView.index = 0;
	}

	@Before
	public void touristTabFirst() {
		// the tab last shown is static in the app; a new run of the app starts on the visitor tab
		UserInfoView.index = 0;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The visitor view or the guide view is swapped in as child 0 of contentlayout. Checking its
	 * type shows which tab is on screen.
	 */
	private static View content(Activity myInfo) {
		return ((android.view.ViewGroup) myInfo.findViewById(R.id.contentlayout)).getChildAt(0);
	}

	@Test
	public void aLoggedInVisitorSeesTheirInfoOnTheMyInfoTab() {
		// The nickname is changed in the server store after sign-in. The view can then only show
		// it by reading the member from the server's reply.
		TestSignIn.as(server, "visitor@example.com");
		server.store().memberByAccount("visitor@example.com").set("nickName", "小雨在路上");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_info).performClick();
		// MainActivity hosts its tabs through a LocalActivityManager, so the my-info screen is the
		// current child activity, not a started one.
		Activity myInfo = main.getLocalActivityManager().getCurrentActivity();

		assertTrue(myInfo instanceof MyInfoActivity);
		assertEquals(View.GONE, myInfo.findViewById(R.id.loginView).getVisibility());
		// The content may be empty or stale at first. The wait ends when it is a MyInfoView
		// showing the nickname set in the store.
		server.await(() -> content(myInfo) instanceof MyInfoView && "小雨在路上".equals(text(content(myInfo), R.id.nicknameTxt)));
		View info = content(myInfo);
		assertTrue(text(info, R.id.user_info_txt).endsWith(" 岁  "));
		assertEquals("小雨在路上", com.lx.app.app.MyApplication.getInstance().getMember().getNickName());
	}

	/**
	 * Signs in and waits for the visitor view before clicking the guide radio button. Any dialog
	 * or view swap seen afterwards therefore comes from that click.
	 */
	private MyInfoActivity myInfoOf(String account) {
		TestSignIn.as(server, account);
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		server.await(() -> content(myInfo) instanceof MyInfoView);
		myInfo.findViewById(R.id.myexpert_radio_btn).performClick();
		return myInfo;
	}

	@Test
	public void theGuideTabOpensForACertifiedGuideOnly() {
		// A member with no guide application gets an offer dialog and stays on the visitor view.
		// Its negative button opens AttestationGuideActivity.
		MyInfoActivity visitor = myInfoOf("13800000020");
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("您还没有认证达人，是否告诉我们信息？", text(offer.getWindow().getDecorView(), R.id.message));
		assertTrue(content(visitor) instanceof MyInfoView);
		offer.findViewById(R.id.negativeButton).performClick();
		assertEquals(AttestationGuideActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

		// For this account the click only shows the under-review message. The content stays a
		// MyInfoView.
		MyInfoActivity underReview = myInfoOf("13900000006");
		assertEquals("你的申请正在审核，审核通过会及时通知您!", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		assertTrue(content(underReview) instanceof MyInfoView);

		// Only this account gets the ExpertInfoView, showing its nickname and the unpublished
		// service status.
		MyInfoActivity guide = myInfoOf("13900000021");
		assertTrue(content(guide) instanceof ExpertInfoView);
		assertEquals("珠江边的小何", text(content(guide), R.id.nicknameTxt));
		assertEquals("未发布", text(content(guide), R.id.status_txt));
	}

	@Test
	public void anExpiredLoginSendsTheMemberToLogIn() {
		TestSignIn.as(server, "visitor@example.com");
		// After this call the test expects the app's saved token to be refused. The app answers
		// with the expired-login toast and starts LoginActivity.
		server.store().issueToken(2);
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		server.await(() -> "登陆凭证失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(myInfo).getNextStartedActivity().getComponent().getClassName());
	}
}
