/*
 * Exercises editing the visitor's profile and the screens its rows open, each against the stub
 * server. Every test starts with mounted storage, a reset static on UserInfoView, and the visitor
 * signed in. Editing screens are opened from the intent the profile screen started, through the
 * open helper, which also checks the target class. The profile is held as an ActivityController so
 * that a pause and resume makes it show what the server now stores. Photo flows feed the gallery
 * and crop results back in the order the screen starts them, and every server-backed change is
 * awaited on a toast, a view or the stored record.
 */
package com.lx.app.user.userinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestPhoto;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.userinfo.view.MyInfoView;
import com.lx.app.view.UserInfoView;
import com.lx.stubserver.Rec;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile (UpdateUserInfoActivity and the screens its rows open). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateUserInfoActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The visitor's stored record, which every save request writes into.
	 */
	private Rec visitor;

	@Before
	public void signInTheVisitor() {
		// a device whose storage is mounted, where the app keeps the pictures it takes and crops
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A static on UserInfoView that outlives one test in the JVM, so it is reset before each.
		UserInfoView.index = 0;
		TestSignIn.as(server, "visitor@example.com");
		visitor = server.store().memberByAccount("visitor@example.com");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The tab screens swap their current page into contentlayout, so its first child is the page
	 * now shown.
	 */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(R.id.contentlayout)).getChildAt(0);
	}

	/**
	 * Fails at once if the last started activity is not the expected screen, then builds that
	 * screen from the very intent the app sent.
	 */
	private static <T extends Activity> T open(Class<T> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns the controller rather than the activity so that tests can pause and resume the
	 * profile to make it reload.
	 */
	private ActivityController<UpdateUserInfoActivity> profile() {
		return Robolectric.buildActivity(UpdateUserInfoActivity.class).setup();
	}

	/** Picks the row of the list dialog on top (CustomDialog). */
	private static void pick(int row) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		list.performItemClick(null, row, row);
	}

	@Test
	public void aNewNicknameIsSavedAndShownInTheProfileAndOnTheMyInfoTab() {
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// MyInfoActivity fills its content only after loading the member, so the test waits for
		// the MyInfoView page.
		server.await(() -> content(myInfo) instanceof MyInfoView);
		content(myInfo).findViewById(R.id.userinfo_view).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(myInfo).getNextStartedActivityForResult();
		// The profile is opened for a result with MyInfoActivity.REQUEST, which lets the tab react
		// when the profile returns.
		assertEquals(MyInfoActivity.REQUEST, opened.requestCode);
		ActivityController<UpdateUserInfoActivity> profile = Robolectric.buildActivity(UpdateUserInfoActivity.class, opened.intent).setup();
		assertEquals("小雨", text(profile.get(), R.id.text_nickname));

		profile.get().findViewById(R.id.nickname_button).performClick();
		UserInfoNickNameActivity edit = open(UserInfoNickNameActivity.class, profile.get());
		EditText field = (EditText) edit.findViewById(R.id.nickname_edt);
		assertEquals("小雨", field.getText().toString());
		// The surrounding spaces are trimmed before saving, so the stored name below has none.
		field.setText(" 旅行的小雨 ");
		edit.findViewById(R.id.submit_nickname_btn).performClick();
		server.await(edit::isFinishing);

		assertEquals("旅行的小雨", visitor.str("nickName"));
		profile.pause().resume();
		assertEquals("旅行的小雨", text(profile.get(), R.id.text_nickname));
		// Even a cancelled result makes the tab reload, and it then shows the name the server now
		// holds.
		shadowOf(myInfo).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		server.await(() -> "旅行的小雨".equals(((TextView) content(myInfo).findViewById(R.id.nicknameTxt)).getText().toString()));
	}

	@Test
	public void anEmptyOrTooLongNicknameIsNotSent() {
		UserInfoNickNameActivity edit = Robolectric.buildActivity(UserInfoNickNameActivity.class).setup().get();
		EditText field = (EditText) edit.findViewById(R.id.nickname_edt);
		// A nickname of spaces only counts as empty.
		field.setText("   ");
		edit.findViewById(R.id.submit_nickname_btn).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		// These are 20 characters, and even that length is refused.
		field.setText("一二三四五六七八九十一二三四五六七八九十");
		edit.findViewById(R.id.submit_nickname_btn).performClick();
		assertEquals("昵称长度在20之间", ShadowToast.getTextOfLatestToast());

		assertFalse(edit.isFinishing());
		// No progress dialog ever opened, which shows that neither request was sent, and the
		// stored name below stays unchanged.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals("小雨", visitor.str("nickName"));
	}

	@Test
	public void signatureSexAndBirthdayAreSavedAndShown() {
		ActivityController<UpdateUserInfoActivity> profile = profile();
		UpdateUserInfoActivity screen = profile.get();
		screen.findViewById(R.id.signature_button).performClick();
		UserinfoSignatureActivity signature = open(UserinfoSignatureActivity.class, screen);
		((EditText) signature.findViewById(R.id.signature_more_edt)).setText("一个人也要去远方");
		signature.findViewById(R.id.signature_btn).performClick();
		server.await(signature::isFinishing);
		profile.pause().resume();
		assertEquals("一个人也要去远方", text(screen, R.id.signature_edt));

		screen.findViewById(R.id.sex_button).performClick();
		// Row 1 of the sex dialog is shown as 男 and stored as "1".
		pick(1);
		server.await(() -> "男".equals(text(screen, R.id.text_sex)));
		assertEquals("1", visitor.str("sex"));

		screen.findViewById(R.id.birthday_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView()).updateDate(1999, 4, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		server.await(() -> "1999-05-01".equals(text(screen, R.id.birthday_txt)));
		assertEquals("1999-05-01", visitor.str("birthDay"));
		assertEquals("一个人也要去远方", visitor.str("signature"));
	}

	@Test
	public void aHeadPictureFromTheGalleryIsCroppedUploadedAndKept() throws Exception {
		UpdateUserInfoActivity screen = profile().get();
		screen.findViewById(R.id.head_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		// The album option of the chooser dialog starts a system pick intent for a result.
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

		// The picked image is written under the app's cache dir, where it stands as the gallery
		// file whose Uri is returned.
		File photo = TestPhoto.at(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/head.jpg"));
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The picked Uri goes to the system crop action, and the screen uploads the cropped bitmap
		// that comes back in "data".
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath())));

		// The head path is stored only after the upload, so the test waits on it before reading.
		server.await(() -> visitor.get("logoPicPath") != null);
		String path = visitor.str("logoPicPath");
		// The stored path is /upload/ followed by the key of the upload in the stub store, and
		// that upload must hold bytes.
		assertTrue(server.store().upload(path.substring("/upload/".length())).data.length > 0);
		server.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The app's cached member is updated with the new head path, not only the server record.
		assertEquals(path, MyApplication.getInstance().getMember().getLogoPicPath());
	}

	@Test
	public void aPhoneIsBoundWithTheCodeSentToIt() {
		ActivityController<UpdateUserInfoActivity> profile = profile();
		// An account with no phone shows the bind label in place of a number.
		assertEquals("立即绑定", text(profile.get(), R.id.user_phone));
		profile.get().findViewById(R.id.userphone_button).performClick();
		UserPhoneBoundActivity bound = open(UserPhoneBoundActivity.class, profile.get());
		EditText phone = (EditText) bound.findViewById(R.id.user_phone);
		EditText code = (EditText) bound.findViewById(R.id.codeEdt);

		phone.setText("13900000001");
		bound.findViewById(R.id.codeBtn).performClick();
		// A number already used by another member is refused when a code is requested.
		server.await(() -> "手机号已被其他用户使用".equals(ShadowToast.getTextOfLatestToast()));
		phone.setText("13700000099");
		bound.findViewById(R.id.codeBtn).performClick();
		server.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, bound.findViewById(R.id.countcode).getVisibility());
		// Reads the code the stub server sent, so the test can type one that is surely different
		// and then the right one.
		String sent = server.store().codeFor("13700000099");
		code.setText("111111".equals(sent) ? "222222" : "111111");
		bound.findViewById(R.id.bound_btn).performClick();
		server.await(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bound.isFinishing());

		code.setText(sent);
		bound.findViewById(R.id.bound_btn).performClick();
		server.await(bound::isFinishing);
		assertEquals("13700000099", visitor.str("phone"));
		profile.pause().resume();
		// The bound number is shown with its middle four digits masked: 13700000099 becomes
		// 137****0099.
		assertEquals("137****0099", text(profile.get(), R.id.user_phone));
	}

	@Test
	public void aGuideCardIsAppliedForWithItsPhotoAndListed() throws Exception {
		UpdateUserInfoActivity screen = profile().get();
		// Switches the profile's content to the guide-card page, which content() then returns.
		screen.findViewById(R.id.expertinfo_radio_btn).performClick();
		View guideInfo = content(screen);
		guideInfo.findViewById(R.id.applay_button).performClick();
		// Applying needs a card type first and then a photo, and each missing step has its own
		// toast.
		assertEquals("请选择需要认证的职业", ShadowToast.getTextOfLatestToast());
		guideInfo.findViewById(R.id.voucher_view).performClick();
		pick(1);
		assertEquals("导游证", ((TextView) guideInfo.findViewById(R.id.applay_type_txt)).getText().toString());
		guideInfo.findViewById(R.id.applay_button).performClick();
		assertEquals("请上传职业证", ShadowToast.getTextOfLatestToast());

		guideInfo.findViewById(R.id.voucher_imageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		File photo = TestPhoto.at(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/card.jpg"));
		// Unlike the head picture, the card photo is uploaded straight after the pick, with no
		// crop step.
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		server.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		guideInfo.findViewById(R.id.applay_button).performClick();
		server.await(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));

		ListView list = (ListView) guideInfo.findViewById(R.id.guideinfo_listView);
		// The card list reloads after the application and should hold the one card just applied
		// for.
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("导游证", ((TextView) row.findViewById(R.id.zz_name_txt)).getText().toString());
		// After a successful application the chosen type is cleared for the next one.
		assertEquals("", ((TextView) guideInfo.findViewById(R.id.applay_type_txt)).getText().toString());
	}
}
