/*
 * Exercises the guide detail screens against the server's seeded guides. NewGuideDetailActivity is
 * opened from the home IndexView list, and GuideDetailNewActivity is opened by guide id or by
 * member id. The tests also cover the comment, attention, dynamics and visitor-comment screens
 * reached from those pages. Every test starts signed out and signs in with TestSignIn where
 * needed, sometimes on an already open page to show that the page picks up the new login. The
 * lists are XListViews with header and footer rows, so positions are offset by getHeaderViewsCount
 * and data-row counts go through rows. rows, text and clickText are package-private static
 * helpers.
 */
package com.lx.app.user.guide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.lx.app.R;
import com.lx.app.activity.ImageDetailActivity;
import com.lx.app.model.Guide;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.index.view.IndexView;
import com.lx.app.user.order.activity.OrderActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyAttentionActivity;
import com.lx.app.view.listview.XListView;
import com.lx.stubserver.GuideProfiles;
import com.lx.stubserver.Rec;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A guide's page: details, photos, service, comments, dynamics and following. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signedOut() {
		// Clears any login left by an earlier test, so each test decides for itself whether it is
		// signed in.
		TestSignIn.out();
	}

	@Test
	public void openGuideFromHomeListShowsProfilePhotosServiceAndComments() {
		// Adds two picture records for member 3, whose page later shows exactly two photos.
		server.store().pics().insert(new Rec().set("url", "/upload/a.jpg").set("_memberId", 3).set("_type", "3"));
		server.store().pics().insert(new Rec().set("url", "/upload/b.jpg").set("_memberId", 3).set("_type", "3"));
		// IndexView only needs a hosting activity, so a plain Activity is built to hold it instead
		// of the app's main screen.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		IndexView guides = new IndexView(home, 1);
		home.setContentView(guides);
		XListView homeList = (XListView) guides.findViewById(R.id.xlist_view);
		// The home list fills asynchronously, so the test waits for data rows before searching
		// them.
		server.await(() -> rows(homeList) > 0);
		int row = 0;
		// Scans the data rows from the first one past the headers until the guide's nickname
		// matches.
		while (!"羊城阿珍".equals(text(homeList.getAdapter().getView(homeList.getHeaderViewsCount() + row, null, homeList), R.id.user_nickName_txt))) {
			row++;
		}
		// The click passes a null view because the list's item handling relies only on the
		// position, which includes the header offset.
		homeList.performItemClick(null, homeList.getHeaderViewsCount() + row, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();

		NewGuideDetailActivity page = Robolectric.buildActivity(NewGuideDetailActivity.class, opened).setup().get();
		// The service section is added after the profile, so the test also waits until
		// service_price_txt exists before reading it.
		server.await(() -> "羊城阿珍".equals(text(page, R.id.d_nickname_txt)) && page.findViewById(R.id.service_price_txt) != null);
		assertTrue(text(page, R.id.d_user_detail_txt).endsWith("广州市"));
		assertEquals("带你吃遍西关", text(page, R.id.d_signature_txt));
		GridView photos = (GridView) page.findViewById(R.id.gridview);
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals("200.0元", text(page, R.id.service_price_txt));
		assertEquals("陈家祠,广州塔", text(page, R.id.service_scenic_txt));
		assertEquals("每天", text(page, R.id.service_time_txt));
		page.findViewById(R.id.d_chat_btn_imageView).performClick();
		// Chat while signed out opens the login screen instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		page.findViewById(R.id.estimate_info_rb).performClick();
		// The comment list exists only after the comments tab is built, so it is null-checked
		// before its two seeded rows are counted.
		server.await(() -> page.findViewById(R.id.comment_xlist_view) != null
				&& rows((XListView) page.findViewById(R.id.comment_xlist_view)) == 2);
		XListView comments = (XListView) page.findViewById(R.id.comment_xlist_view);
		// The first data row holds the newest of the two comments.
		View newest = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
		assertEquals("visitor@example.com", text(newest, R.id.comment_guide_name));
		assertEquals("讲解很细心，下次还找她。", text(newest, R.id.comment_desc));

		// a photo opens full size, starting at the one tapped
		photos.performItemClick(null, 1, 1);
		Intent full = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), full.getComponent().getClassName());
		// The tapped position 1 is passed as the start index, and the image list holds full URLs
		// built from the server's base address and the stored /upload path.
		assertEquals(1, full.getIntExtra("extra_image", -1));
		assertEquals("http://203.0.113.10:8080/lx/upload/b.jpg", full.getStringArrayListExtra("imagelist").get(1));
		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, full).setup().get();
		// The viewer adds one dot per image, and its pager starts on the tapped image.
		assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.dot_group)).getChildCount());
		assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());

		// 立即预约 logged out opens the login screen; once logged in, the same page books
		page.findViewById(R.id.d_subscribe_btn).performClick();
		assertEquals("没有登录，不能预约达人", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The page is not rebuilt: the same booking button now opens OrderActivity because the
		// login is checked at tap time.
		TestSignIn.as(server, "13800000001");
		page.findViewById(R.id.d_subscribe_btn).performClick();
		assertEquals(OrderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pagesThroughAGuidesComments() {
		// Inserts comments 3 to 13, 11 rows; with the 2 seeded comments the guide has 13, which
		// the count text reports.
		for (int i = 3; i <= 13; i++) {
			GuideProfiles.guideComments(server.store()).insert(new Rec().set("guideId", 1).set("memberId", 1)
					.set("grade", 5).set("comment", "评论" + i).set("createDate", "2015-06-01 10:00:00"));
		}
		GuideDetailNewActivity page = openDetail(1);
		assertEquals("共有13条评论", text(page, R.id.count_comment_txt));
		page.findViewById(R.id.comment_btn).performClick();
		GuideCommentActivity all = Robolectric.buildActivity(GuideCommentActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		XListView list = (XListView) all.findViewById(R.id.comment_xlist_view);
		// The first page holds 10 of the 13 comments, and the last one inserted comes first.
		server.await(() -> rows(list) == 10);
		assertEquals("评论13", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.comment_desc));

		// Tapping the footer loads the next page, bringing the list to 13 rows, and the last of
		// them is one of the seeded comments.
		all.findViewById(R.id.xlistview_footer_content).performClick();
		server.await(() -> rows(list) == 13);
		assertEquals("带我们吃了好多地道小吃，推荐！",
				text(list.getAdapter().getView(list.getHeaderViewsCount() + 12, null, list), R.id.comment_desc));
	}

	@Test
	public void followAGuideSeeItInMyAttentionListAndUnfollowIt() {
		TestSignIn.as(server, "13800000001");
		GuideDetailNewActivity page = openDetail(1);
		TextView attention = (TextView) page.findViewById(R.id.attention_txt);
		attention.performClick();
		// Following goes through the server; once the label changes, the store holds exactly one
		// favorite.
		server.await(() -> "已关注".equals(attention.getText().toString()));
		assertEquals(1, server.store().favorites().size());

		MyAttentionActivity mine = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		XListView list = (XListView) mine.findViewById(R.id.attention_xlist_view);
		server.await(() -> rows(list) == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("羊城阿珍", text(row, R.id.attention_guide_nickname_txt));
		// The row shows gender and city joined by a bar.
		assertEquals("女|广州市", text(row, R.id.attention_guide_basic_txt));

		// the row opens the guide's page by member, which knows it is followed
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent byMember = shadowOf(mine).getNextStartedActivity();
		// The row opens the page by member id, passed as a String extra.
		assertEquals("3", byMember.getStringExtra("memberId"));
		GuideDetailNewActivity again = Robolectric.buildActivity(GuideDetailNewActivity.class, byMember).setup().get();
		server.await(() -> "羊城阿珍".equals(text(again, R.id.title_name_txt)));
		assertEquals("已关注", text(again, R.id.attention_txt));

		// The row view was taken before the detail page opened, and its cancel button still
		// removes the favorite. The list empties and the store has none left.
		row.findViewById(R.id.cancel_attention_btn).performClick();
		server.await(() -> rows(list) == 0);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store().favorites().size());

		// the page's chat and booking buttons lead to the chat with the guide and to the order
		clickText(page.getWindow().getDecorView(), "在线咨询");
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed to the guide's member id 3 and carries the nickname for the chat
		// title.
		assertEquals("3", chat.getStringExtra("userId"));
		assertEquals("羊城阿珍", chat.getStringExtra("nickname"));
		clickText(page.getWindow().getDecorView(), "立即预约");
		Intent order = shadowOf(page).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(Integer.valueOf(1), ((Guide) order.getSerializableExtra("guide")).getGuideId());
		// Booking from this page also finishes it.
		assertTrue(page.isFinishing());
	}

	@Test
	public void followingIsRefusedWhenLoggedOutAlreadyFollowedOrTheLoginExpired() {
		GuideDetailNewActivity page = openDetail(1);
		page.findViewById(R.id.attention_txt).performClick();
		// While signed out, following and booking are both refused with a toast, and each opens
		// the login screen.
		assertEquals("没有登录，不能关注达人", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		clickText(page.getWindow().getDecorView(), "立即预约");
		assertEquals("没有登录，不能预约达人", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		TestSignIn.as(server, "13800000001"); // logged in from the login screen: the same page sees it
		// With the favorite already stored, the server refuses a second follow.
		server.store().favorites().insert(new Rec().set("memberId", 1).set("guideId", 1));
		page.findViewById(R.id.attention_txt).performClick();
		server.await(() -> "亲，该达人已关注".equals(ShadowToast.getTextOfLatestToast()));

		// Removing favorite 1 means the next refusal can come only from the stale token, not from
		// a duplicate.
		server.store().favorites().remove(1);
		server.store().issueToken(1); // signed in elsewhere: this token is no longer valid
		page.findViewById(R.id.attention_txt).performClick();
		server.await(() -> "登录凭证过期，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		// An expired token sends the user back to the login screen and stores nothing.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.store().favorites().size());
		clickText(page.getWindow().getDecorView(), "立即预约");
		// Booking still opens OrderActivity: it checks only the app's own sign-in, which the
		// expired-token reply did not clear.
		assertEquals(OrderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Type "0" with guide id 99 asks for a guide the store does not have, which only produces
		// the no-such-guide toast.
		Intent unknown = new Intent(app, GuideDetailNewActivity.class).putExtra("type", "0").putExtra("guideId", 99);
		Robolectric.buildActivity(GuideDetailNewActivity.class, unknown).setup();
		server.await(() -> "暂无该达人信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aMemberWhoIsNoGuideShowsWithoutGuideSectionsAndCannotBeBooked() {
		TestSignIn.as(server, "visitor@example.com");
		// Type "1" opens the page by member id, here member 1, who has no guide record.
		Intent byMember = new Intent(app, GuideDetailNewActivity.class).putExtra("type", "1").putExtra("memberId", "1");
		GuideDetailNewActivity page = Robolectric.buildActivity(GuideDetailNewActivity.class, byMember).setup().get();
		server.await(() -> "阿明".equals(text(page, R.id.title_name_txt)));
		// Without a guide record the guide sections stay hidden; booking shows the no-such-guide
		// toast and starts nothing.
		assertEquals(View.GONE, page.findViewById(R.id.isguide_layout).getVisibility());
		clickText(page.getWindow().getDecorView(), "立即预约");
		assertEquals("暂无该达人信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void readAGuidesDynamicsLikeOneCommentOnItAndSeeTheComment() {
		TestSignIn.as(server, "visitor@example.com");
		GuideDetailNewActivity page = openDetail(1);
		// The latest dynamic is shown in a block that only becomes visible once it has loaded.
		server.await(() -> page.findViewById(R.id.my_share).getVisibility() == View.VISIBLE);
		assertEquals("今天带客人逛了西关老街，肠粉一流。", text(page, R.id.content_txt));
		page.findViewById(R.id.my_share).performClick();
		GuideDynamicListActivity dynamics = Robolectric.buildActivity(GuideDynamicListActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("羊城阿珍的动态", text(dynamics, R.id.title_txt));
		XListView list = (XListView) dynamics.findViewById(R.id.dynamic_xlist_view);
		server.await(() -> rows(list) == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("羊城阿珍", text(row, R.id.dynamic_guide_name));

		// Liking goes through the server, and both the row's count and the stored zanCount reach
		// 3.
		row.findViewById(R.id.zan_txt).performClick();
		server.await(() -> "3".equals(text(row, R.id.zan_txt)));
		// Dynamics live in the shareinfo table keyed by memberShareinfoId, and record 1 is the one
		// liked.
		Rec talk = server.store().table("shareinfo", "memberShareinfoId").get(1);
		assertEquals(3, talk.num("zanCount", 0));

		row.findViewById(R.id.reply_txt).performClick();
		VisitorCommentActivity detail = Robolectric.buildActivity(VisitorCommentActivity.class,
				shadowOf(dynamics).getNextStartedActivity()).setup().get();
		assertEquals("今天带客人逛了西关老街，肠粉一流。", text(detail, R.id.guide_comment_txt));
		XListView comments = (XListView) detail.findViewById(R.id.comment_listview);
		// Waits until the adapter is set and the refresh has finished, so the zero-row check sees
		// the loaded list rather than an empty one still loading.
		server.await(() -> comments.getAdapter() != null && !comments.isRefreshing());
		assertEquals(0, rows(comments));

		// clickText requires exact text, so this presses the button labelled exactly with the
		// comment word and not a longer label that contains it.
		clickText(detail.getWindow().getDecorView(), "评论");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.comment_txt)).setText("看着就好吃");
		dialog.findViewById(R.id.comment_btn).performClick();
		// Posting the comment reloads the list, which then holds the one new comment.
		server.await(() -> rows(comments) == 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		View comment = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
		assertEquals("visitor@example.com", text(comment, R.id.member_nickname_txt));
		assertEquals("看着就好吃", text(comment, R.id.member_comment_txt));
	}

	private GuideDetailNewActivity openDetail(int guideId) {
		// Type "0" opens the page by guide id; the test waits for the comment count text, since
		// that only appears once the page has loaded.
		Intent intent = new Intent(app, GuideDetailNewActivity.class).putExtra("type", "0").putExtra("guideId", guideId);
		GuideDetailNewActivity page = Robolectric.buildActivity(GuideDetailNewActivity.class, intent).setup().get();
		server.await(() -> text(page, R.id.count_comment_txt).startsWith("共有"));
		return page;
	}

	/** The data rows a list shows (not its header and footer rows). */
	static int rows(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter counts as no rows. For example, 12 adapter items with one header and one
		// footer give 10 data rows.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(Activity activity, int id) {
		// Searches the whole window's decor view, so views outside the content layout are found
		// too.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the first view under root that shows exactly this text. */
	static void clickText(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the label without regard to case,
		// so the loop keeps only an exact match.
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (label.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		// Fails the test with the missing label when no view shows it exactly.
		throw new AssertionError("no view shows " + label);
	}
}
