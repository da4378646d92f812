/*
 * Walks a member from picking a head picture through to filling in the details, against a stub
 * server and with camera, crop and dialogs simulated through Robolectric shadows. Mounted external
 * storage is set before sign-in because the head screen writes the camera output there. The test
 * feeds each started-for-result intent back with receiveResult, in the same order the screen
 * launches them: camera first, then crop. It then opens the details screen from the intent the
 * head screen started. Each pick in a list dialog is saved to the server, and the test waits on
 * the shown text before reading the stored record.
 */
package com.lx.app.user.userinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestPhoto;
import com.lx.app.testsupport.TestSignIn;
import com.lx.stubserver.Rec;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** After registering: a head picture from the camera (SetHeadActivity), then the details (SetUserInfoActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetUserInfoActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The signed-in member's stored record, read after each save.
	 */
	private Rec member;

	@Before
	public void signInANewMember() {
		// Without a mounted state, the head screen has nowhere to put the camera output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSignIn.as(server, "13800000020");
		member = server.store().memberByAccount("13800000020");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the row that shows the view (the rows call the screen's methods by android:onClick). */
	private static void tapRowOf(Activity activity, int id) {
		((View) activity.findViewById(id).getParent()).performClick();
	}

	/**
	 * Picks a row of the most recent list dialog; the row number is also passed as the item id.
	 */
	private static void pick(int row) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, row, row);
	}

	@Test
	public void aHeadFromTheCameraThenSexAgeAndIndustryAreSavedAndShown() throws Exception {
		SetHeadActivity head = Robolectric.buildActivity(SetHeadActivity.class).setup().get();
		// Backing out without a head picture is refused with a toast and does not finish the
		// screen.
		head.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("做一个有头有脸的人物", ShadowToast.getTextOfLatestToast());
		assertFalse(head.isFinishing());

		head.findViewById(R.id.user_head_imageview).performClick();
		// The photo option of the chooser dialog launches the camera for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(head).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is never run, so a real image is written at the output path the screen asked
		// for.
		File photo = TestPhoto.at(new File(output.getPath()));
		// The data is null because a capture with EXTRA_OUTPUT returns no intent, and the screen
		// then crops the file at its own output Uri.
		shadowOf(head).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(head).getNextStartedActivityForResult();
		assertEquals(output, crop.intent.getData());
		// The crop result carries the bitmap under the "data" extra, which is decoded here from
		// the same photo.
		shadowOf(head).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath())));
		tap(head, "保存");
		server.await(head::isFinishing);
		// The server keeps the uploaded head under an /upload/ path.
		assertTrue(member.str("logoPicPath").startsWith("/upload/"));

		// After saving, the head screen starts the details screen, and the test builds it from
		// that exact intent.
		Intent next = shadowOf(head).getNextStartedActivity();
		assertEquals(SetUserInfoActivity.class.getName(), next.getComponent().getClassName());
		SetUserInfoActivity details = Robolectric.buildActivity(SetUserInfoActivity.class, next).setup().get();
		// The rows call the screen's methods by android:onClick, so the click goes to the row that
		// holds the text view.
		tapRowOf(details, R.id.sex_txt);
		pick(0);
		// Each pick is shown only after the server answers, so the test waits on the text instead
		// of asserting right away.
		server.await(() -> "女".equals(text(details, R.id.sex_txt)));
		tapRowOf(details, R.id.age_txt);
		pick(1);
		server.await(() -> "90后".equals(text(details, R.id.age_txt)));
		tapRowOf(details, R.id.profession_txt);
		pick(2);
		server.await(() -> "互联网".equals(text(details, R.id.profession_txt)));
		// The stored values are codes rather than labels: row 0 of sex is stored as "0", and row 2
		// of industry as "003".
		assertEquals("0", member.str("sex"));
		assertEquals("90", member.str("agegroup"));
		assertEquals("003", member.str("industry"));

		// Starting is refused while no nickname is filled in, and the screen stays open.
		tap(details, "开启快乐之旅");
		assertEquals("请补充一下称呼", ShadowToast.getTextOfLatestToast());
		assertFalse(details.isFinishing());
		tap(details, "跳过");
		assertTrue(details.isFinishing());
		// Skipping finishes the screen and raises a static flag that MyInfoActivity reads.
		assertTrue(MyInfoActivity.mRefresh);
	}

	/** Taps the button with this text (the layout wires it to the screen by android:onClick). */
	private static void tap(Activity activity, String label) {
		// Same as the label tap in the tag screen tests: the first view whose text matches is
		// clicked.
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
