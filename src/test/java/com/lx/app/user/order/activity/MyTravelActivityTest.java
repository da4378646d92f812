/*
 * Drives the visitor's trip list under Robolectric against the stub server. OrderSteps creates
 * orders at given status codes and TestSignIn signs the visitor in. The trips screen is then
 * opened directly or through MainActivity's order action. Each status tab is a ViewPager page.
 * page() finds the page shown and waits for it and its neighbours to finish loading. rows and row
 * then read its XListView through adapter positions offset by the header and footer counts.
 */
package com.lx.app.user.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lx.app.R;
import com.lx.app.activity.MainActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.testsupport.OrderSteps;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.order.adapter.TravelPagerAdapter;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.view.listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The visitor's trips, listed by status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MyTravelActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Field initialisers run in declaration order, so server is already assigned when OrderSteps
	 * receives it. Moving this field above the rule would hand it null.
	 */
	private final OrderSteps steps = new OrderSteps(server);

	@Test
	public void theOrderActionOfMainOpensTheTripsListedByStatus() {
		String unpaid = steps.orderAt("100");
		String travelling = steps.orderAt("400");
		String over = steps.orderAt("599");
		TestSignIn.as(server, OrderSteps.VISITOR);
		// MainActivity answers the go_to_order_activity action by starting the trips screen, which
		// is caught as its next started activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("go_to_order_activity")).setup().get();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MyTravelActivity.class.getName(), opened.getComponent().getClassName());
		MyTravelActivity trips = Robolectric.buildActivity(MyTravelActivity.class, opened).setup().get();

		XListView all = page(trips);
		assertEquals(3, rows(all));
		// The all tab lists the three orders in reverse order of creation: the 599 order, created
		// last, is row 0 and the 100 order is row 2.
		assertEquals("订单号：" + over, text(row(all, 0), R.id.order_number_txt));
		assertEquals("订单完成", text(row(all, 0), R.id.order_status_txt));
		assertEquals("¥400.0", text(row(all, 0), R.id.order_guide_price_txt));
		assertEquals("侣行中", text(row(all, 1), R.id.order_status_txt));
		assertEquals("待支付", text(row(all, 2), R.id.order_status_txt));

		trips.findViewById(R.id.user_travel_no_payment).performClick();
		// Each status tab must show its single matching order with that status's action panel
		// visible.
		assertOnly(trips, unpaid, R.id.pay_linear);
		// the next page loads as the neighbour of the page shown and again as it is shown: listed once
		trips.findViewById(R.id.user_travel_no_travel).performClick();
		assertEquals(1, rows(page(trips)));
		// The 599 order shows on this tab as well as on the evaluate tab.
		assertEquals("订单号：" + over, text(row(page(trips), 0), R.id.order_number_txt));
		trips.findViewById(R.id.user_travel_traveling).performClick();
		assertOnly(trips, travelling, R.id.finish_travel_linear);
		trips.findViewById(R.id.user_travel_no_evaluate).performClick();
		assertOnly(trips, over, R.id.comment_operation_layout);
	}

	@Test
	public void anUnpaidTripIsPaidLaterByAlipayWhichAnswersUnpaid() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		String unpaid = steps.orderAt("100");
		MyTravelActivity trips = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		// The pay button on row 0 starts PayOrderActivity for that order.
		row(page(trips), 0).findViewById(R.id.immediately_pay_btn).performClick();
		Intent paying = shadowOf(trips).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), paying.getComponent().getClassName());

		PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, paying).setup().get();
		// The payment screen loads its own amounts. 400.00 is the whole price left to pay, and the
		// wallet checkbox is hidden.
		server.await(() -> "400.00 元".equals(((TextView) pay.findViewById(R.id.residue_txt)).getText().toString()));
		assertEquals(View.GONE, pay.findViewById(R.id.cb_balance).getVisibility());
		pay.findViewById(R.id.btn_pay).performClick();
		server.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("支付失败。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The order info handed to PayTask names the order by its number. The answer is a failure,
		// so the order keeps status 100.
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + unpaid + "\""));
		assertEquals("100", steps.order(unpaid).str("status"));
	}

	@Test
	public void afterTheTripsAreReloadedMoreTripsAreAddedBelow() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		// Eleven orders fill the first page of ten and leave one for the second page.
		for (int i = 0; i < 11; i++) {
			steps.orderAt("100");
		}
		MyTravelActivity trips = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		assertEquals(10, rows(page(trips)));
		trips.refresh(); // as after paying a trip
		XListView all = page(trips);
		all.findViewById(R.id.xlistview_footer_content).performClick();
		// After the reload, the footer click must append the eleventh row to the reloaded ten.
		server.await(() -> rows(all) == 11);
	}

	@Test
	public void anExpiredSignInSendsTheTripsToLogin() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		// The token on the application object is replaced, so the trips request is answered as an
		// expired sign-in. That shows the toast and starts LoginActivity.
		MyApplication.getInstance().setAccessToken("expired");
		MyTravelActivity trips = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		server.await(() -> "登录凭证过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(trips).getNextStartedActivity().getComponent().getClassName());
	}

	/** The list of the page shown, once every answer is in (a page shown loads while its neighbours load too). */
	private XListView page(MyTravelActivity trips) {
		TravelPagerAdapter adapter = (TravelPagerAdapter) ((ViewPager) trips.findViewById(R.id.viewPager1)).getAdapter();
		View view = adapter.getCurrentView();
		XListView list = (XListView) view.findViewById(R.id.order_xlist_view);
		// Loading of the shown page is over once its loading view is GONE. settle then lets the
		// remaining answers arrive before rows are counted.
		server.await(() -> view.findViewById(R.id.view_loading).getVisibility() == View.GONE);
		server.settle();
		return list;
	}

	static int rows(XListView list) {
		// The adapter count includes header and footer views. For example, three orders with one
		// header and one footer give 5 - 1 - 1 = 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(XListView list, int i) {
		// Data row i sits after the headers in adapter positions. getView with a null convertView
		// inflates a new row view.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private void assertOnly(MyTravelActivity trips, String orderNum, int panel) {
		XListView list = page(trips);
		assertEquals(1, rows(list));
		View row = row(list, 0);
		assertEquals("订单号：" + orderNum, text(row, R.id.order_number_txt));
		// The panel for the order's status must be VISIBLE on that row.
		assertEquals(View.VISIBLE, row.findViewById(panel).getVisibility());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
