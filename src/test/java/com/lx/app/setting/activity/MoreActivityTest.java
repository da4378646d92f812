/*
 * Drives MoreActivity and the screens it opens while signed in as a test member, checking the
 * screen, Robolectric's record of started activities and services, and the server's store. click
 * finds a view by its text, clicks it or its nearest clickable ancestor and returns the next
 * started intent, which open then turns into a built activity of the expected class. setUp signs
 * in before building the activity, so every test starts logged in.
 */
package com.lx.app.setting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.lx.app.R;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.ShareActivity;
import com.lx.app.util.versionUpdate.DownloadService;
import com.lx.stubserver.Rec;
import com.lx.stubserver.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: feedback, about us, share, version update and download. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The application records activities and services started from any screen, so click and the
	 * tests read started intents from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MoreActivity more;

	@Before
	public void setUp() {
		TestSignIn.as(server, "13800000001");
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@Test
	public void sendFeedbackAndItIsStoredOnTheServer() {
		// The empty submit is refused on the device with a toast; only the second submit reaches
		// the server.
		FeedbackActivity feedback = open(click(more, "意见反馈"), FeedbackActivity.class);
		click(feedback, "提交");
		assertEquals("亲，提交的内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.about_us_feedback_content)).setText("希望多些城市");
		click(feedback, "提交");
		server.await(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Rec stored = Settings.feedbacks(server.store()).all().get(0);
		assertEquals("希望多些城市", stored.str("content"));
		// The stored row must carry the signed-in member's id, 1.
		assertEquals(1, stored.num("memberId", 0));
	}

	@Test
	public void feedbackNeedsAValidLogin() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.about_us_feedback_content)).setText("意见");
		// Signing out after the screen is built means the login check happens at submit time, not
		// at start.
		TestSignIn.out();
		click(feedback, "提交");
		assertEquals("请登录账号", ShadowToast.getTextOfLatestToast());

		TestSignIn.as(server, "13800000001");
		// A new token for member 1 leaves the app holding an outdated one, so the server rejects
		// the submit; the app shows the expiry message, opens LoginActivity and nothing is stored.
		server.store().issueToken(1); // the app's token is no longer the member's
		click(feedback, "提交");
		server.await(() -> "未登录或凭证已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Settings.feedbacks(server.store()).size());
	}

	@Test
	public void openAboutUs() {
		AboutUsActivity about = open(click(more, "关于我们"), AboutUsActivity.class);
		assertEquals("侣游 1.0", ((TextView) about.findViewById(R.id.version_name_txt)).getText().toString());
	}

	@Test
	public void shareTheAppThroughTheShareDialog() {
		click(more, "分享给好友");
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.gridview);
		// Five share targets; position 3 is the 微信好友 entry, checked by its title before it is
		// clicked.
		assertEquals(5, grid.getAdapter().getCount());
		View wechat = grid.getAdapter().getView(3, null, grid);
		assertEquals("微信好友", ((TextView) wechat.findViewById(R.id.title_txt)).getText().toString());
		grid.performItemClick(wechat, 3, 3);

		// Choosing a target closes the dialog and starts a silent share to that platform, whose
		// text begins with a fixed phrase and ends with the apk's download path.
		assertFalse(dialog.isShowing());
		OnekeyShare share = OnekeyShare.getLastShown();
		assertEquals(Wechat.NAME, share.getPlatform());
		assertTrue(share.isSilent());
		assertTrue(share.getText(), share.getText().startsWith("一个人的旅行")
				&& share.getText().endsWith("/lx/download/app/android/lx_v31_20141217235508.apk"));
	}

	@Test
	public void inviteFriendsFromTheShareScreen() {
		click(Robolectric.buildActivity(ShareActivity.class).setup().get(), "分享给好友");
		OnekeyShare share = OnekeyShare.getLastShown();
		assertEquals("http://203.0.113.1:8080/lx/invite/inviteAction!invite.do?inviteId=", share.getTitleUrl());
		// The invite id is empty here, and the share text must end with this same link.
		assertTrue(share.getText().endsWith(share.getTitleUrl()));
	}

	@Test
	public void aNewerVersionIsShownAndItsDownloadSavesTheFile() throws Exception {
		byte[] apk = "APK of version 1.1".getBytes(StandardCharsets.UTF_8);
		// A copy of the current version record with versionCode 2 and name 1.1 makes the server
		// offer an update, with these bytes as its download.
		Settings.publish(server.store(), server.store().value("version").copy()
				.set("versionCode", 2).set("versionName", "1.1").set("remark", "新增城市"), apk);
		more.findViewById(R.id.version_button).performClick();
		Dialog update = ShadowDialog.getLatestDialog();
		// The dialog opens at once; the wait covers the version request, after which the update
		// section shows the new name and remark.
		server.await(() -> update.findViewById(R.id.update_message_dialog).getVisibility() == View.VISIBLE);
		assertEquals("侣游1.1新特性:", ((TextView) update.findViewById(R.id.versionname_txt)).getText().toString());
		assertEquals("新增城市", ((TextView) update.findViewById(R.id.update_content)).getText().toString());

		update.findViewById(R.id.update_btn).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the download service is created and given
		// a start command by hand.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// A one-element array lets the lambda keep the intent it polled, since a captured local
		// must be effectively final; polling consumes each intent, so the first non-null one is
		// kept.
		Intent[] install = new Intent[1];
		server.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file must hold exactly the published bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void theSameVersionIsUpToDateAndAServerFailureIsReported() {
		more.findViewById(R.id.version_button).performClick();
		Dialog check = ShadowDialog.getLatestDialog();
		// With the store's version unchanged the app is up to date, so only the latest-version
		// layout shows.
		server.await(() -> check.findViewById(R.id.lastest_version_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, check.findViewById(R.id.update_message_dialog).getVisibility());

		server.store().setValue("version", null); // the version check then fails on the server
		more.findViewById(R.id.version_button).performClick();
		// The second check, against the emptied version, ends in the app's server_error toast.
		server.await(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	private <T extends Activity> T open(Intent intent, Class<T> type) {
		// Checking the class first gives a clear failure when a click opened another screen;
		// building with the same intent passes its extras on.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view showing this text (or its clickable row); returns the activity it started, if any. */
	private Intent click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Climbs to the first ancestor with a click listener, such as a settings row whose label
		// is not itself clickable.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private static View find(View view, String text) {
		// Depth-first in child order, so the first view with exactly this text wins; null means
		// none under this view.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
