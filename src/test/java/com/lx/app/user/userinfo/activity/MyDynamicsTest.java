/*
 * Covers publishing a talk with photos, listing one's own and another member's talks, commenting
 * and liking, against the stub server's talk tables. setUp signs out, clears Bimp's static bmp and
 * drr lists so photos from an earlier test stay out of the publish grid, and keeps the server's
 * talks table. Tests seed that table directly with insert. photo writes one-colour JPEG files, and
 * pickFromGallery plays each one into the publish screen as a gallery result and waits for its
 * upload. rows counts only the data rows of an XListView, and comment drives the comment dialog by
 * its button text.
 */
package com.lx.app.user.userinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lx.app.R;
import com.lx.app.activity.ImageDetailsActivity;
import com.lx.app.activity.MainActivity;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.guide.activity.GuideDynamicListActivity;
import com.lx.app.user.guide.activity.VisitorCommentActivity;
import com.lx.app.util.Bimp;
import com.lx.app.view.listview.XListView;
import com.lx.stubserver.Dynamics;
import com.lx.stubserver.Rec;
import com.lx.stubserver.Table;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My dynamics: publishing a talk with photos, the list, likes and comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MyDynamicsTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read in setUp because the rule gives each test a new server and store.
	 */
	private Table talks;

	@Before
	public void setUp() {
		TestSignIn.out();
		// These lists are static, so they outlive a test unless cleared here.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		talks = Dynamics.talks(server.store());
	}

	@Test
	public void publishATalkWithTwoPhotosAndSeeItFirstInMyDynamics() throws Exception {
		TestSignIn.as(server, "13800000001");
		// _memberId 1 is the member signed in here, and the list then shows exactly this one row.
		talks.insert(new Rec().set("_memberId", 1).set("content", "早先的说说").set("createDate", "2015-05-01 09:00:00").set("zanCount", 0));
		// MainActivity given the go_to_dynamic_activity action starts MyDynamicListActivity, which
		// is built from that started intent.
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).setAction("go_to_dynamic_activity")).setup().get();
		MyDynamicListActivity mine = Robolectric.buildActivity(MyDynamicListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		XListView list = (XListView) mine.findViewById(R.id.dynamic_xlist_view);
		server.await(() -> rows(list) == 1);
		assertEquals("阿明", text(mine.getWindow().getDecorView(), R.id.nickname_txt));

		mine.findViewById(R.id.add_publish_btn).performClick();
		ShadowActivity.IntentForResult toPublish = shadowOf(mine).getNextStartedActivityForResult();
		ActivityController<PublishTalkActivity> controller = Robolectric.buildActivity(PublishTalkActivity.class, toPublish.intent).setup();
		PublishTalkActivity publish = controller.get();
		// Each pick must finish its upload before the next, since pickFromGallery compares against
		// the stored picture count taken at its start.
		pickFromGallery(controller, photo("one.jpg", 0xFF0000));
		pickFromGallery(controller, photo("two.jpg", 0x0000FF));
		GridView grid = (GridView) publish.findViewById(R.id.noScrollgridview);
		assertEquals(3, grid.getAdapter().getCount()); // two photos and the add cell

		((EditText) publish.findViewById(R.id.publish_talk_edt)).setText("海心沙看烟花");
		publish.findViewById(R.id.btn_publish).performClick();
		// Publishing closes the screen, and the stored talk must hold the text and two picture
		// ids.
		server.await(publish::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Rec stored = talks.all().get(talks.size() - 1);
		assertEquals("海心沙看烟花", stored.str("content"));
		assertEquals(2, ((List<?>) stored.get("_picIds")).size());

		// The list reloads on the publish screen's RESULT_OK. The two screens are built
		// separately, so that result is delivered by hand.
		shadowOf(mine).receiveResult(toPublish.intent, Activity.RESULT_OK, null);
		server.await(() -> rows(list) == 2);
		// getView at the first data position builds the row so its views can be read, and the new
		// talk must be first.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("海心沙看烟花", text(first, R.id.dynamic_desc));
		GridView photos = (GridView) first.findViewById(R.id.gridView);
		assertEquals(2, photos.getAdapter().getCount());
		// Clicking the second photo, at position 1, opens the viewer on that photo, which it shows
		// as 2/2.
		photos.performItemClick(null, 1, 1);
		Intent full = shadowOf(mine).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), full.getComponent().getClassName());
		ImageDetailsActivity viewer = Robolectric.buildActivity(ImageDetailsActivity.class, full).setup().get();
		assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.page_text));

		// the next talk starts without this one's photos
		mine.findViewById(R.id.add_publish_btn).performClick();
		PublishTalkActivity next = Robolectric.buildActivity(PublishTalkActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		server.await(() -> true);
		// A count of one is the add cell alone, so no photo carried over from the talk just
		// published.
		assertEquals(1, ((GridView) next.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
	}

	@Test
	public void publishingIsRefusedWithoutTextOrWithAnExpiredLogin() {
		TestSignIn.as(server, "13800000001");
		// Built without an intent. An empty text is refused on the device, and the toast is read
		// at once.
		PublishTalkActivity publish = Robolectric.buildActivity(PublishTalkActivity.class).setup().get();
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("发表内容不能为空", ShadowToast.getTextOfLatestToast());

		server.store().issueToken(1); // signed in elsewhere: this token is no longer valid
		((EditText) publish.findViewById(R.id.publish_talk_edt)).setText("今天天气不错");
		publish.findViewById(R.id.btn_publish).performClick();
		server.await(() -> "登陆凭证失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The invalid token also starts LoginActivity from the publish screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, talks.size()); // only the seeded talk of a guide
	}

	@Test
	public void anotherMemberCommentsOnATalkAndTheAuthorSeesTheComment() {
		TestSignIn.as(server, "visitor@example.com");
		// Opens the talk list of member 3 by id and nickname; its only row is the talk already on
		// the server.
		Intent guideTalks = new Intent(app, GuideDynamicListActivity.class).putExtra("memberId", 3).putExtra("nickName", "羊城阿珍");
		GuideDynamicListActivity theirs = Robolectric.buildActivity(GuideDynamicListActivity.class, guideTalks).setup().get();
		XListView theirList = (XListView) theirs.findViewById(R.id.dynamic_xlist_view);
		server.await(() -> rows(theirList) == 1);
		// The list starts the talk's detail for a result, so the intent is taken from the
		// for-result queue.
		theirList.performItemClick(null, theirList.getHeaderViewsCount(), 0);
		VisitorCommentActivity visitor = Robolectric.buildActivity(VisitorCommentActivity.class,
				shadowOf(theirs).getNextStartedActivityForResult().intent).setup().get();
		comment(visitor, "下次带上我");
		server.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

		// 13900000001 is the author of that talk, since its own list shows the one row just
		// commented on.
		TestSignIn.as(server, "13900000001");
		MyDynamicListActivity mine = Robolectric.buildActivity(MyDynamicListActivity.class).setup().get();
		XListView list = (XListView) mine.findViewById(R.id.dynamic_xlist_view);
		server.await(() -> rows(list) == 1);
		// reply_txt on a row opens the talk's detail with its comments.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.reply_txt).performClick();
		VisitorCommentActivity author = Robolectric.buildActivity(VisitorCommentActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		XListView comments = (XListView) author.findViewById(R.id.comment_listview);
		server.await(() -> rows(comments) == 1);
		View row = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
		assertEquals("visitor@example.com", text(row, R.id.member_nickname_txt));
		assertEquals("下次带上我", text(row, R.id.member_comment_txt));

		// the author cannot comment on the own talk, and an empty comment is not taken
		comment(author, "谢谢");
		server.await(() -> "自己不能评论自己".equals(ShadowToast.getTextOfLatestToast()));
		TestSignIn.as(server, "visitor@example.com");
		// Back as the visitor, an empty comment is refused by the server. The comments table then
		// still holds only the first comment.
		comment(visitor, "");
		server.await(() -> "参数不对".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Dynamics.talkComments(server.store()).size());
	}

	@Test
	public void likeATalkAndSeeTheCountChange() {
		TestSignIn.as(server, "13800000001");
		// This inserted talk is the one that talks.get(2) and talks.remove(2) address below.
		talks.insert(new Rec().set("_memberId", 1).set("content", "爬白云山").set("createDate", "2015-05-01 09:00:00").set("zanCount", 0));
		MyDynamicListActivity mine = Robolectric.buildActivity(MyDynamicListActivity.class).setup().get();
		XListView list = (XListView) mine.findViewById(R.id.dynamic_xlist_view);
		server.await(() -> rows(list) == 1);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.reply_txt).performClick();
		VisitorCommentActivity detail = Robolectric.buildActivity(VisitorCommentActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		TextView zan = (TextView) detail.findViewById(R.id.zan_txt);
		// Before any like, the label shows the word and not a count.
		assertEquals("赞", zan.getText().toString());
		zan.performClick();
		server.await(() -> "1".equals(zan.getText().toString()));
		// A second like from the same member also counts, so the label goes from 1 to 2 and the
		// stored zanCount is 2.
		zan.performClick();
		server.await(() -> "2".equals(zan.getText().toString()));
		assertEquals(2, talks.get(2).num("zanCount", 0));

		// With the talk removed from the server, the next like fails and the shown count stays at
		// 2.
		talks.remove(2);
		zan.performClick();
		server.await(() -> "该说说不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", zan.getText().toString());
	}

	/** Taps the add cell, chooses the gallery in the dialog, and returns the picked file from it. */
	private void pickFromGallery(ActivityController<PublishTalkActivity> controller, File picked) {
		PublishTalkActivity publish = controller.get();
		GridView grid = (GridView) publish.findViewById(R.id.noScrollgridview);
		// Counts the stored pictures first, so the wait below can tell when this upload has
		// landed.
		int uploaded = server.store().pics().size();
		// The add cell is the grid's last item.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.layout_choose).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The result is delivered while the screen is stopped and it is restarted afterwards,
		// which is the order of a real return from the gallery.
		controller.pause().stop();
		shadowOf(publish).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		controller.restart().resume();
		// Waits for both one more stored picture and the upload toast.
		server.await(() -> server.store().pics().size() == uploaded + 1 && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A photo file (a JPEG of one colour) as a gallery would hand it over. */
	private File photo(String name, int rgb) throws Exception {
		// An 800 by 600 image with every pixel set to rgb, so the file is a plain one-colour JPEG.
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 800; x++) {
			for (int y = 0; y < 600; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(app.getCacheDir(), name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** Opens the comment dialog from the bottom bar and sends the text. */
	private static void comment(Activity activity, String words) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the
		// word, ignoring case. The loop therefore clicks only the first view whose text is exactly
		// that word and that has a click listener.
		activity.getWindow().getDecorView().findViewsWithText(found, "评论", View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if ("评论".equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
		}
		// Takes the newest dialog as the comment dialog that the click opened, fills it and sends.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.comment_txt)).setText(words);
		dialog.findViewById(R.id.comment_btn).performClick();
	}

	private static int rows(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// Subtracts the header and footer views from the adapter's count, and gives 0 while the
		// list has no adapter yet. For example, one header, one footer and a count of 3 give 1.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View root, int id) {
		// Looks the id up under the given root, so it works on a list row as well as on a window's
		// decor view.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
