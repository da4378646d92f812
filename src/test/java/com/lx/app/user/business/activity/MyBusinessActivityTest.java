/*
 * Drives a guide's business screens under Robolectric against the local backend that
 * StubServerRule starts. Each test signs the app in with TestSignIn, uses OrderSteps to bring
 * fresh orders to a status through the backend's own endpoints, then builds the activity, taps
 * rows, buttons and dialogs, and waits with server.await for the toast or list state that the HTTP
 * callbacks produce. The result is checked on both sides: the order status and balances in the
 * server's store, and, after signing in as the visitor, the row the visitor's trip list shows.
 */
package com.lx.app.user.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.MainActivity;
import com.lx.app.model.Order;
import com.lx.app.testsupport.OrderSteps;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.business.adapter.BusinessPagerAdapter;
import com.lx.app.user.order.activity.MyTravelActivity;
import com.lx.app.user.order.adapter.TravelPagerAdapter;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.view.listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A guide's business: new bookings, accept or refuse, start the trip, refunds, finished business. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MyBusinessActivityTest {

	/**
	 * The rule starts a backend with fresh seed content for each test, so orders and balances made
	 * in one test never reach the next.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Field initializers run in textual order, so server is already set when OrderSteps captures
	 * it; declaring this field above the rule would hand it null.
	 */
	private final OrderSteps steps = new OrderSteps(server);

	@Test
	public void theBusinessActionOfMainShowsANewBookingTheGuideAcceptsInItsDetailsAndTheVisitorSeesIt() {
		// The guide is signed in before orderAt runs, so OrderSteps issues the visitor a separate
		// token for the booking and payment, and the app keeps the guide's.
		TestSignIn.as(server, OrderSteps.GUIDE);
		String num = steps.orderAt("200");
		// The action intent makes MainActivity forward to MyBusinessActivity, and the test builds
		// that activity from the recorded intent so that it gets the same extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("go_to_bussiness_activity")).setup().get();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MyBusinessActivity.class.getName(), opened.getComponent().getClassName());
		MyBusinessActivity business = Robolectric.buildActivity(MyBusinessActivity.class, opened).setup().get();

		XListView list = businessPage(business);
		// Status 200 is a paid booking waiting for the guide, so it is the only row on the first
		// page.
		assertEquals(1, rows(list));
		View row = row(list, 0);
		assertEquals("订单号：" + num, text(row, R.id.business_number_txt));
		assertEquals("阿明 广州市2日游", text(row, R.id.business_guide_name_txt));
		assertEquals("已支付", text(row, R.id.business_status));
		assertEquals(View.VISIBLE, row.findViewById(R.id.pay_succ_operation_linear).getVisibility());
		// The position passed includes the header count, because XListView's adapter wraps its
		// headers around the data rows.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		ShadowActivity.IntentForResult opening = shadowOf(business).getNextStartedActivityForResult();
		assertEquals(VisitorDetailActivity.class.getName(), opening.intent.getComponent().getClassName());

		VisitorDetailActivity visitor = Robolectric.buildActivity(VisitorDetailActivity.class, opening.intent).setup().get();
		server.await(() -> "游客: 阿明".equals(text(visitor, R.id.visitor_title_name)));
		assertEquals("电话: " + OrderSteps.VISITOR, text(visitor, R.id.visitor_phone_txt));
		assertEquals("2人", text(visitor, R.id.order_members_txt));
		assertEquals(View.VISIBLE, visitor.findViewById(R.id.accept_view).getVisibility());
		visitor.findViewById(R.id.agree_lx_btn).performClick();
		server.await(() -> "已同意侣游".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(visitor.isFinishing());
		// Accepting moves the order from 200 to 300 in the store.
		assertEquals("300", steps.order(num).str("status"));

		TestSignIn.as(server, OrderSteps.VISITOR);
		XListView trips = tripsPage(Robolectric.buildActivity(MyTravelActivity.class).setup().get());
		assertEquals("达人同意接单", text(row(trips, 0), R.id.order_status_txt));
		assertEquals(View.VISIBLE, row(trips, 0).findViewById(R.id.order_succ_operation_linear).getVisibility());
	}

	@Test
	public void refusingABookingLeavesTheVisitorsOrderRefusedAndPaidBack() {
		TestSignIn.as(server, OrderSteps.GUIDE);
		String num = steps.orderAt("200");
		MyBusinessActivity business = Robolectric.buildActivity(MyBusinessActivity.class).setup().get();
		row(businessPage(business), 0).findViewById(R.id.refuse_btn).performClick();
		server.await(() -> "该订单已拒绝".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("229", steps.order(num).str("status"));
		// The seed balance is taken as 1000: the 400 payment leaves 600, and the refusal (status
		// 229) pays the 400 back, giving 1000.
		assertEquals(1000.0, server.store().memberByAccount(OrderSteps.VISITOR).dbl("moneyCanUse"), 0);

		TestSignIn.as(server, OrderSteps.VISITOR);
		XListView trips = tripsPage(Robolectric.buildActivity(MyTravelActivity.class).setup().get());
		assertEquals("达人拒绝接单", text(row(trips, 0), R.id.order_status_txt));
	}

	@Test
	public void theGuideStartsTheTripWithTheCodeTheVisitorTells() {
		TestSignIn.as(server, OrderSteps.GUIDE);
		String num = steps.orderAt("300");
		String code = steps.order(num).str("meetYzm");
		MyBusinessActivity business = Robolectric.buildActivity(MyBusinessActivity.class).setup().get();
		XListView list = businessPage(business);
		// The list item does not carry the meeting code, so the guide has to get it from the
		// visitor; the test reads it from the store instead.
		assertNull(((Order) list.getAdapter().getItem(list.getHeaderViewsCount())).getMeetYzm());
		row(list, 0).findViewById(R.id.start_lv_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("侣游验证码", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

		((EditText) dialog.findViewById(R.id.message)).setText("000000".equals(code) ? "111111" : "000000");
		dialog.findViewById(R.id.positiveButton).performClick();
		server.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the dialog open so the guide can retype it.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.message)).setText(code);
		dialog.findViewById(R.id.positiveButton).performClick();
		server.await(() -> "开始侣游".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!dialog.isShowing());
		assertEquals("400", steps.order(num).str("status"));
		// A successful start switches the business tabs to the one for trips in progress.
		assertEquals(R.id.guide_starting, ((RadioGroup) business.findViewById(R.id.business_radio_group)).getCheckedRadioButtonId());
		assertEquals("侣行中", text(row(businessPage(business), 0), R.id.business_status));
	}

	@Test
	public void aRefundRequestIsAgreedWithTheAmountTheGuideTypesOrRefused() {
		TestSignIn.as(server, OrderSteps.GUIDE);
		// Both orders reach 411, a refund request. After both payments, the visitor's balance is
		// 1000 - 800 = 200.
		String agreed = steps.orderAt("411");
		String refused = steps.orderAt("411");
		MyBusinessActivity business = Robolectric.buildActivity(MyBusinessActivity.class).setup().get();
		XListView list = businessPage(business);
		// Row 1 is the first order created, which the status checks below confirm when they treat
		// it as agreed.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.pay_refund_linear).getVisibility());

		// An amount of 500 is over the 400 order amount, so the refund is rejected and nothing
		// changes.
		refundAmount(row(list, 1), "500");
		server.await(() -> "退款金额范围应在订单金额范围内".equals(ShadowToast.getTextOfLatestToast()));
		refundAmount(row(list, 1), "100");
		server.await(() -> "退款成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("413", steps.order(agreed).str("status"));
		// The page is fetched again because agreeing reloads the list, and only the refused order
		// is left at row 0.
		row(businessPage(business), 0).findViewById(R.id.refuse_refund_btn).performClick();
		server.await(() -> "拒绝退款".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("412", steps.order(refused).str("status"));

		// the visitor takes the amount offered: it goes back to the balance, the rest to the guide
		TestSignIn.as(server, OrderSteps.VISITOR);
		XListView trips = tripsPage(Robolectric.buildActivity(MyTravelActivity.class).setup().get());
		View offer = row(trips, 1);
		assertEquals("达人同意退款", text(offer, R.id.order_status_txt));
		offer.findViewById(R.id.visitor_agree_refund_btn).performClick();
		server.await(() -> "处理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("419", steps.order(agreed).str("status"));
		// Of the agreed order's 400, the visitor gets 100 back, taking 200 to 300, and the guide
		// gets the remaining 300.
		assertEquals(300.0, server.store().memberByAccount(OrderSteps.VISITOR).dbl("moneyCanUse"), 0);
		assertEquals(300.0, server.store().memberByAccount(OrderSteps.GUIDE).dbl("moneyCanUse"), 0);
	}

	@Test
	public void theGuidesInfoTabListsWaitingBookingsAndOpensTheFinishedBusiness() {
		TestSignIn.as(server, OrderSteps.GUIDE);
		String waiting = steps.orderAt("200");
		// Order 599 passes through 400 and is then confirmed ended by the visitor, so it appears
		// only among the finished business, not in the waiting list.
		String over = steps.orderAt("599");
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		myInfo.findViewById(R.id.myexpert_radio_btn).performClick();
		// The adapter is checked for null first because the tab's list is filled only after the
		// member's data arrives.
		server.await(() -> todo(myInfo).getAdapter() != null && todo(myInfo).getAdapter().getCount() == 1);
		assertEquals(waiting, ((Order) todo(myInfo).getAdapter().getItem(0)).getOrderNum());

		myInfo.findViewById(R.id.my_invite_view).performClick();
		Intent opened = shadowOf(myInfo).getNextStartedActivity();
		assertEquals(BusinessFinishActivity.class.getName(), opened.getComponent().getClassName());
		BusinessFinishActivity finished = Robolectric.buildActivity(BusinessFinishActivity.class, opened).setup().get();
		XListView list = (XListView) finished.findViewById(R.id.finish_business_list_view);
		server.await(() -> list.getAdapter() != null && rows(list) == 1);
		View row = row(list, 0);
		assertEquals("订单完成", text(row, R.id.order_status_txt));
		// A finished order shows no accept or refuse buttons.
		assertEquals(View.GONE, row.findViewById(R.id.pay_succ_operation_linear).getVisibility());
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		assertEquals(over, shadowOf(finished).getNextStartedActivity().getStringExtra("orderNum"));
	}

	/** The list of orders waiting for the guide on the guide's info tab (rebuilt when the member reloads). */
	private static ListView todo(Activity myInfo) {
		return (ListView) myInfo.findViewById(R.id.business_listview);
	}

	/** Agrees to the refund of the row with the amount typed into the dialog. */
	private static void refundAmount(View row, String money) {
		row.findViewById(R.id.agreement_refund_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("订单金额:400.0", ((TextView) dialog.findViewById(R.id.message_txt)).getText().toString());
		((EditText) dialog.findViewById(R.id.message)).setText(money);
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void afterTheBookingsAreReloadedMoreAreAddedBelow() {
		// Eleven bookings of 400 each cost 4400, more than the seed balance, so the visitor's
		// wallet is raised before any are paid.
		server.store().memberByAccount(OrderSteps.VISITOR).set("moneyCanUse", 5000.0);
		TestSignIn.as(server, OrderSteps.GUIDE);
		for (int i = 0; i < 11; i++) {
			steps.orderAt("200");
		}
		MyBusinessActivity business = Robolectric.buildActivity(MyBusinessActivity.class).setup().get();
		// The first page holds 10 rows, so the eleventh booking is left for the next page.
		assertEquals(10, rows(businessPage(business)));
		business.refreshPage(); // as after a booking's details close
		XListView list = businessPage(business);
		// Tapping the footer requests the next page, which appends the eleventh row below the
		// reloaded ten.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		server.await(() -> rows(list) == 11);
	}

	private XListView businessPage(MyBusinessActivity business) {
		// The pager adapter's current view is the page of the selected tab; its list is returned
		// only after loading ends.
		return loaded(((BusinessPagerAdapter) pagerOf(business, R.id.business_viewPager)).getCurrentView(), R.id.business_xlist_view);
	}

	private XListView tripsPage(MyTravelActivity trips) {
		return loaded(((TravelPagerAdapter) pagerOf(trips, R.id.viewPager1)).getCurrentView(), R.id.order_xlist_view);
	}

	private XListView loaded(View page, int listId) {
		// The loading view is hidden once the page's first answer has been handled, so the list's
		// rows are final at that point.
		server.await(() -> page.findViewById(R.id.view_loading).getVisibility() == View.GONE);
		return (XListView) page.findViewById(listId);
	}

	private static Object pagerOf(Activity activity, int id) {
		return ((ViewPager) activity.findViewById(id)).getAdapter();
	}

	private static int rows(XListView list) {
		// The adapter counts XListView's header and footer views as items, so they are subtracted
		// to leave only the order rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(XListView list, int i) {
		// The row is built fresh from the adapter, without a recycled view, so it shows the
		// adapter's current data even when the list has not laid out its children.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, (ViewGroup) list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * This overload looks the view up in the activity's whole window instead of inside one row.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
