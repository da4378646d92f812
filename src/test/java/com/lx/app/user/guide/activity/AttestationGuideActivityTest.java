/*
 * Walks a signed-in member through the guide application and then the certified view. The member
 * starts on MyInfoActivity's guide tab and moves to AttestationGuideActivity, fills the real name
 * in UserInfoNickNameActivity and the ID number in UserInfoCardActivity, and uploads two photos
 * through the gallery picker before submitting. The test then marks the stored record as approved
 * and checks that the guide tab now shows ExpertInfoView. Each screen opened by a tap is built
 * from the intent the previous screen recorded. The application screen is paused and resumed so it
 * shows values saved on other screens.
 */
package com.lx.app.user.guide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestPhoto;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.user.userinfo.activity.UserInfoCardActivity;
import com.lx.app.user.userinfo.activity.UserInfoNickNameActivity;
import com.lx.app.user.userinfo.view.ExpertInfoView;
import com.lx.app.user.userinfo.view.MyInfoView;
import com.lx.app.view.UserInfoView;
import com.lx.stubserver.Rec;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A visitor applies to become a guide (AttestationGuideActivity) and, once certified, sees the guide view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttestationGuideActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@After
	public void leaveTheVisitorTab() {
		// the tab last shown is static app state; the guide view built here must not leak into other tests
		UserInfoView.index = 0;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The tab's view is the first child of the content layout: MyInfoView for the member tab,
	 * ExpertInfoView for a certified guide.
	 */
	private static View content(Activity myInfo) {
		return ((ViewGroup) myInfo.findViewById(R.id.contentlayout)).getChildAt(0);
	}

	private MyInfoActivity myInfoOnTheGuideTab() {
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// The member tab loads asynchronously, and the guide tab is only pressed once it has
		// appeared.
		server.await(() -> content(myInfo) instanceof MyInfoView);
		myInfo.findViewById(R.id.myexpert_radio_btn).performClick();
		return myInfo;
	}

	private static MyApplication app() {
		return MyApplication.getInstance();
	}

	/**
	 * Builds and resumes the activity whose start was most recently recorded for from, passing it
	 * that same intent.
	 */
	private static <T extends Activity> T open(Class<T> type, Activity from) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Runs the photo picker by hand. It taps the image, picks the gallery entry in the dialog that
	 * opens, takes the intent started for a result, and answers RESULT_OK with a file URI under
	 * the cache DCIM folder.
	 */
	private void uploadPhoto(Activity screen, int imageId, String name) throws Exception {
		screen.findViewById(imageId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		File photo = TestPhoto.at(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + name));
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void aVisitorAppliesWithNameIdCardAndPhotosAndOnceCertifiedSeesTheGuideView() throws Exception {
		// Also reset before the test, since an earlier test in the same JVM may have left the
		// guide tab selected.
		UserInfoView.index = 0;
		TestSignIn.as(server, "13800000020");
		// Kept so the test can read the server's copy of this member's guide record and later mark
		// it approved.
		Rec guide = server.store().guideOfMember(20);
		MyInfoActivity myInfo = myInfoOnTheGuideTab();
		// For a member who is not yet a guide, the guide tab shows a dialog; its negative button
		// is the one that leads to the application screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		ActivityController<AttestationGuideActivity> controller = Robolectric.buildActivity(AttestationGuideActivity.class,
				shadowOf(myInfo).getNextStartedActivity()).setup();
		AttestationGuideActivity apply = controller.get();
		TextView agreement = (TextView) apply.findViewById(R.id.agreement);
		((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
		assertEquals(AttestationAgreementActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
		apply.findViewById(R.id.btn_login).performClick();
		// With nothing filled in, submitting is refused, and the first rule checked is the one for
		// the real name.
		server.await(() -> "真实姓名不能为空".equals(ShadowToast.getTextOfLatestToast()));

		apply.findViewById(R.id.realName_view).performClick();
		UserInfoNickNameActivity name = open(UserInfoNickNameActivity.class, apply);
		assertEquals("真实姓名", text(name, R.id.title_txt));
		((EditText) name.findViewById(R.id.nickname_edt)).setText("李杰");
		name.findViewById(R.id.submit_nickname_btn).performClick();
		// Saving goes through the server, and the name screen finishes only after it succeeds.
		server.await(name::isFinishing);

		apply.findViewById(R.id.voucher_number_view).performClick();
		UserInfoCardActivity card = open(UserInfoCardActivity.class, apply);
		EditText number = (EditText) card.findViewById(R.id.card_txt);
		// This has 14 digits, so the length check rejects it: only 15 or 18 are accepted.
		number.setText("44010319970520");
		card.findViewById(R.id.submit_card_btn).performClick();
		assertEquals("身份证号码长度应该为15位或18位", ShadowToast.getTextOfLatestToast());
		number.setText("440103199705200019");
		card.findViewById(R.id.submit_card_btn).performClick();
		server.await(card::isFinishing);
		// The application screen shows the new name and number only after it is paused and
		// resumed.
		controller.pause().resume();
		assertEquals("李杰", text(apply, R.id.real_name_txt));
		// The saved number is shown with its first six and last four digits and the middle
		// replaced by asterisks.
		assertEquals("440103*************0019", text(apply, R.id.voucher_number_txt));

		apply.findViewById(R.id.btn_login).performClick();
		// With the name and number set, the next missing item is the front photo.
		server.await(() -> "身份证的手持照片（正面）不能为空".equals(ShadowToast.getTextOfLatestToast()));
		uploadPhoto(apply, R.id.icard_imageview, "front.jpg");
		// Each upload is awaited until the member's guide record in the app holds the photo path,
		// before the next picker is opened.
		server.await(() -> app().getMember().getGuide().getIdcardPicPath() != null);
		uploadPhoto(apply, R.id.guide_image_view, "with-card.jpg");
		server.await(() -> app().getMember().getGuide().getIdcardPicPath2() != null);
		apply.findViewById(R.id.btn_login).performClick();
		// A successful submit sets isCheckOK to "2" both in the app's member record and in the
		// server's record.
		server.await(() -> "2".equals(app().getMember().getGuide().getIsCheckOK()));
		assertEquals("2", guide.str("isCheckOK"));
		Dialog submitted = ShadowDialog.getLatestDialog();
		assertEquals("您的认证已经提交成功，请耐心等待审核，我们将在24小时内完成审核，请及时查看消息?",
				((TextView) submitted.findViewById(R.id.message)).getText().toString());
		// Confirming the submitted dialog finishes the application screen.
		submitted.findViewById(R.id.positiveButton).performClick();
		assertTrue(apply.isFinishing());

		// the platform reviews the application (no screen of the app does this)
		guide.put("isCheckOK", "1");
		// A new MyInfoActivity is built so the member is loaded again with isCheckOK "1"; the
		// guide tab then shows the guide view and no dialog.
		MyInfoActivity later = myInfoOnTheGuideTab();
		assertTrue(content(later) instanceof ExpertInfoView);
		assertEquals("未发布", ((TextView) content(later).findViewById(R.id.status_txt)).getText().toString());
	}
}
