/*
 * Drives the order details screen with Robolectric against the stub server held by StubServerRule,
 * and checks both the screen and the server's stored records. Each test signs a member in with
 * TestSignIn and has OrderSteps create an order from a status value. It then opens
 * OrderDetailsActivity, either from the trip list or through open. Answers from the server arrive
 * after the click that asks for them, so each check of a network result goes through server.await
 * with a condition. Checks made on the device before any request read the latest toast at once.
 * addPhoto, click and find stand for the gallery pick and the button taps. The complaint test then
 * signs in as the guide to see the same order from the other side.
 */
package com.lx.app.user.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chatuidemo.JsonUtil;
import com.google.gson.Gson;
import com.lx.app.R;
import com.lx.app.model.Guide;
import com.lx.app.model.GuideComment;
import com.lx.app.testsupport.OrderSteps;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestPhoto;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.business.activity.VisitorDetailActivity;
import com.lx.app.user.guide.activity.CommentActivity;
import com.lx.app.user.guide.activity.GuideCommentActivity;
import com.lx.app.user.order.adapter.TravelPagerAdapter;
import com.lx.app.view.listview.XListView;
import com.lx.stubserver.Orders;
import com.lx.stubserver.Rec;
import com.lx.stubserver.Views;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An order's details: refund with a photo, complaint to the platform, the trip's end and the comment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderDetailsActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Declared after server because field initialisers run top to bottom; if it were moved above,
	 * OrderSteps would receive a null server.
	 */
	private final OrderSteps steps = new OrderSteps(server);

	@Test
	public void aTripOfTheListOpensItsDetails() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		String num = steps.orderAt("400");
		MyTravelActivity trips = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		// The trip list lives inside the view pager's current page, so it is reached through
		// TravelPagerAdapter.getCurrentView and not found on the activity itself.
		View page = ((TravelPagerAdapter) ((ViewPager) trips.findViewById(R.id.viewPager1)).getAdapter()).getCurrentView();
		XListView list = (XListView) page.findViewById(R.id.order_xlist_view);
		// The adapter's count includes the header and footer views the list wraps around its data,
		// so the wait is for a count above those, not merely above zero.
		server.await(() -> list.getAdapter().getCount() > 2);
		// Position getHeaderViewsCount skips the header views and lands on the first data row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The list starts the details for a result, so the intent is read from the for-result
		// queue, and that same intent builds the details screen next.
		ShadowActivity.IntentForResult opened = shadowOf(trips).getNextStartedActivityForResult();
		assertEquals(OrderDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());

		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, opened.intent).setup().get();
		// The details load from the server after setup, and every read below assumes this load has
		// finished, so the shown order number is the signal.
		server.await(() -> num.equals(text(details, R.id.order_number_txt)));
		assertEquals("导游: 羊城阿珍", text(details, R.id.order_guide_title_name));
		assertEquals("电话: " + OrderSteps.GUIDE, text(details, R.id.order_guide_phone_name));
		assertEquals("侣行中", text(details, R.id.order_status_txt));
		assertEquals("订单总额 : 400.0 元", text(details, R.id.order_price_txt));
		assertEquals("2人", text(details, R.id.order_members_txt));
		// The order days are compared with the value OrderSteps stored on the server, not with a
		// literal.
		assertEquals(steps.order(num).str("orderDays"), text(details, R.id.order_time_txt));
		assertEquals(View.VISIBLE, details.findViewById(R.id.order_finish_lv_layout).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.complaint_layout).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.opear_linear).getVisibility());
	}

	@Test
	public void aComplaintDuringTheTripWithAReasonAndAPhotoAsksForARefundTheGuideThenSees() throws Exception {
		TestSignIn.as(server, OrderSteps.VISITOR);
		String num = steps.orderAt("400");
		OrderDetailsActivity details = open(num);
		((EditText) details.findViewById(R.id.complaint_edt)).setText("导游一直在玩手机");
		addPhoto(details, R.id.complaint_select_btn, R.id.complaint_gridview);
		// Submits the reason and the one uploaded photo. The toast, the closing screen and the
		// stored status moving to 411 together show that the server took the complaint.
		details.findViewById(R.id.order_apply_complaint_btn).performClick();
		server.await(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(details.isFinishing());
		assertEquals("411", steps.order(num).str("status"));
		// The newest stored picture is the complaint photo that addPhoto uploaded, and its _type
		// must be 6.
		Rec pic = server.store().pics().all().get(server.store().pics().size() - 1);
		assertEquals("6", pic.str("_type"));

		// Signing in as the guide replaces the visitor's session, so the same order number now
		// loads the guide's screen.
		TestSignIn.as(server, OrderSteps.GUIDE);
		VisitorDetailActivity guide = Robolectric.buildActivity(VisitorDetailActivity.class,
				new Intent().putExtra("orderNum", num)).setup().get();
		// The reason is shown with a fixed prefix, so the whole label is compared.
		server.await(() -> text(guide, R.id.reason_txt).equals("申请原因:导游一直在玩手机"));
		assertEquals(1, ((GridView) guide.findViewById(R.id.refund_pic_gridview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.refund_view).getVisibility());
	}

	@Test
	public void afterTheGuideRefusesTheVisitorAsksThePlatformToJudge() throws Exception {
		TestSignIn.as(server, OrderSteps.VISITOR);
		String num = steps.orderAt("412");
		OrderDetailsActivity details = open(num);
		// At status 412 the reason section is visible, and this button asks the platform to judge.
		View ask = details.findViewById(R.id.order_apply_platform_arbitrament_btn);
		assertEquals(View.VISIBLE, details.findViewById(R.id.reason_layout).getVisibility());
		// The first two clicks are refused on the device in a fixed order, money before reason, so
		// the toast is read without waiting.
		ask.performClick();
		assertEquals("请填写退款金额", ShadowToast.getTextOfLatestToast());
		((EditText) details.findViewById(R.id.refund_money_edt)).setText("500");
		ask.performClick();
		assertEquals("请填写退款原因", ShadowToast.getTextOfLatestToast());
		((EditText) details.findViewById(R.id.reason_edt)).setText("导游拒绝退款");
		ask.performClick();
		// Both the missing evidence photo and the amount of 500 are changed before the retry that
		// succeeds, so this refusal may come from either one.
		server.await(() -> "申请失败，参数不对".equals(ShadowToast.getTextOfLatestToast()));

		addPhoto(details, R.id.evidence_select_btn, R.id.evidence_gridview);
		((EditText) details.findViewById(R.id.refund_money_edt)).setText("200");
		ask.performClick();
		server.await(() -> "申请成功，请等待平台审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("489", steps.order(num).str("status"));
		// The newest refund record must carry the retried amount of 200 and exactly one picture
		// id, the photo added just before.
		Rec judged = Orders.refunds(server.store()).all().get(Orders.refunds(server.store()).size() - 1);
		assertEquals(200.0, judged.dbl("_money"), 0);
		assertEquals(1, ((List<?>) judged.get("_picIds")).size());
	}

	@Test
	public void endingTheTripPaysTheGuideAndTheCommentShowsOnTheGuidesList() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		String num = steps.orderAt("400");
		OrderDetailsActivity details = open(num);
		details.findViewById(R.id.finish_lv_btn).performClick();
		// The finish button first asks for confirmation, and the dialog's positive button sends
		// the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		server.await(() -> details.isFinishing());
		assertEquals("599", steps.order(num).str("status"));
		assertEquals(400.0, server.store().memberByAccount(OrderSteps.GUIDE).dbl("moneyCanUse"), 0);
		// Ending the trip also starts CommentActivity. Its intent is reused below to open two
		// separate comment screens for the same order.
		Intent commenting = shadowOf(details).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), commenting.getComponent().getClassName());

		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, commenting).setup().get();
		click(comment, "提交评价");
		// An empty comment is refused on the device, so the toast is read at once.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.content_txt)).setText("带我们吃遍了西关，很用心");
		click(comment, "提交评价");
		server.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(comment.isFinishing());

		// A second screen for the same order shows that the server refuses a second comment, even
		// with different text.
		CommentActivity again = Robolectric.buildActivity(CommentActivity.class, commenting).setup().get();
		((EditText) again.findViewById(R.id.content_txt)).setText("再评一次");
		click(again, "提交评价");
		server.await(() -> "该评论已评论过".equals(ShadowToast.getTextOfLatestToast()));

		// GuideCommentActivity takes a Guide extra. It is built by turning the stub server's view
		// of the record at guides().get(1) into JSON with Gson and reading it back into the app's
		// model through JsonUtil.
		Guide guide = JsonUtil.fromJson(new Gson().toJson(Views.guide(server.store(), server.store().guides().get(1), null)), Guide.class);
		GuideCommentActivity list = Robolectric.buildActivity(GuideCommentActivity.class, new Intent().putExtra("guide", guide)).setup().get();
		XListView comments = (XListView) list.findViewById(R.id.comment_xlist_view);
		server.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 2);
		// The first data row must hold the comment just written, with grade 5, although the test
		// never set a grade.
		GuideComment newest = (GuideComment) comments.getAdapter().getItem(comments.getHeaderViewsCount());
		assertEquals("带我们吃遍了西关，很用心", newest.getComment());
		assertEquals(Integer.valueOf(5), newest.getGrade());
	}

	/**
	 * Opens the details by order number alone and returns only once that number is shown, so
	 * callers can read loaded fields at once.
	 */
	private OrderDetailsActivity open(String num) {
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("orderNum", num)).setup().get();
		server.await(() -> num.equals(text(details, R.id.order_number_txt)));
		return details;
	}

	/** Picks a photo from the gallery with the button and waits until it is uploaded and shown in the grid. */
	private void addPhoto(OrderDetailsActivity details, int button, int grid) throws Exception {
		details.findViewById(button).performClick();
		// The picker dialog offers a choice. layout_choose leads to the gallery, which the started
		// intent's ACTION_PICK action confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File photo = TestPhoto.at(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/evidence.jpg"));
		// The result is delivered for the very intent the screen started, so its result handling
		// runs; that handling then uploads the file and fills the grid.
		shadowOf(details).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		GridView pictures = (GridView) details.findViewById(grid);
		// Waits for exactly one picture, so this helper only fits a grid that starts empty.
		server.await(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks the button with this text, as the layout wires it. */
	private static void click(Activity activity, String label) {
		// Searches the whole window from the decor view. A missing label fails the assertion with
		// the label as its message.
		View button = find(activity.getWindow().getDecorView(), label);
		assertTrue(label, button != null);
		button.performClick();
	}

	/**
	 * Depth-first search that returns the first TextView, buttons included since they extend it,
	 * whose text equals the label exactly. Children are visited in index order, and null means no
	 * view matched.
	 */
	private static View find(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Assumes the id names a TextView on the activity. A missing id throws NullPointerException,
	 * and another view type throws ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
