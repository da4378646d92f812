/*
 * Walks OrderActivity through booking guide 1 against the stub server. The screen is opened with a
 * Guide built from the store, the agreement box is ticked and the booking confirmed. The screen
 * then swaps its contentlayout child to a payment step and, on success, to a finish step. Payments
 * go through the wallet with a pay password or through Alipay's PayTask, whose last order info the
 * tests inspect. After each flow the tests read the stored order and member records to check
 * status, days, people and balance.
 */
package com.lx.app.user.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easemob.chatuidemo.JsonUtil;
import com.google.gson.Gson;
import com.lx.app.R;
import com.lx.app.activity.CalendarActivity;
import com.lx.app.activity.MainActivity;
import com.lx.app.model.Guide;
import com.lx.app.testsupport.OrderSteps;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.order.view.PayFinishView;
import com.lx.app.user.order.view.PayOrderView;
import com.lx.stubserver.Orders;
import com.lx.stubserver.Rec;
import com.lx.stubserver.Views;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a guide: submit, pay from the wallet or by Alipay, cancel. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void bookingForDatesAndPeoplePaidFromTheWalletEndsFinishedAndGoesHome() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		OrderActivity activity = open();
		// Both dates come from the system clock, so the tests hold on any day; the screen defaults
		// to today.
		String today = LocalDate.now().toString(), tomorrow = LocalDate.now().plusDays(1).toString();
		assertEquals(today, text(activity, R.id.guide_service_time_txt));
		assertEquals(OrderSteps.VISITOR, text(activity, R.id.contact_pay)); // the visitor's own number

		activity.findViewById(R.id.select_date_time).performClick();
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		// The calendar is handed the dates already chosen, here only today.
		assertEquals(Arrays.asList(today), calendar.getStringArrayListExtra("dateList"));
		shadowOf(activity).receiveResult(calendar, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("listStr", new ArrayList<>(Arrays.asList(today, tomorrow))));
		assertEquals("2 天", text(activity, R.id.day_txt));
		// The Alipay test charges 200.00 for one day, so two days give ¥400.0.
		assertEquals("¥400.0", text(activity, R.id.all_price));
		activity.findViewById(R.id.person_number_view).performClick();
		ListView people = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Position 1 of the people list is two people, shown as 2人 and stored as personNum 2.
		people.performItemClick(null, 1, 1);
		assertEquals("2人", text(activity, R.id.person_number_txt));
		((CheckBox) activity.findViewById(R.id.ischeck)).setChecked(true);

		submit(activity);
		// The payment step shows the visitor's wallet of 1000.0, loaded from the server.
		assertEquals("1000.0元", text(activity, R.id.pay_balance_txt));
		CheckBox balance = (CheckBox) activity.findViewById(R.id.cb_balance);
		balance.setChecked(false);
		balance.setChecked(true); // the balance covers the order again: nothing is left to pay
		assertEquals("0  元", text(activity, R.id.residue_txt));
		// With nothing left to pay, the choice of pay type is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.pay_type_linearlayout).getVisibility());
		((EditText) activity.findViewById(R.id.pay_password_edt)).setText(OrderSteps.PAY_PASSWORD);
		activity.findViewById(R.id.btn_pay).performClick();
		// The password payment is done once the step view becomes PayFinishView.
		server.await(() -> step(activity) instanceof PayFinishView);

		Rec order = Orders.orders(server.store()).first(o -> true);
		// A full wallet payment sets status 200, and the chosen days are stored joined by a comma.
		assertEquals("200", order.str("status"));
		assertEquals(today + "," + tomorrow, order.str("orderDays"));
		assertEquals(2, order.num("personNum", 0));
		// 1000 minus the 400 total leaves 600 in the stored member record.
		assertEquals(600.0, server.store().memberByAccount(OrderSteps.VISITOR).dbl("moneyCanUse"), 0);
		assertEquals("400.0元", text(activity, R.id.finish_order_price_txt));
		assertEquals(order.str("orderNum"), text(activity, R.id.finish_order_ordernum_txt));

		activity.findViewById(R.id.finish_btn).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The finish button returns to MainActivity with the index action and finishes the booking
		// screen.
		assertEquals("index", home.getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void walletPaymentIsRefusedAsTheServerAnswers() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		OrderActivity activity = open();
		((CheckBox) activity.findViewById(R.id.ischeck)).setChecked(true);
		submit(activity);
		EditText password = (EditText) activity.findViewById(R.id.pay_password_edt);

		activity.findViewById(R.id.btn_pay).performClick();
		// An empty password is refused on the device, before any request.
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		password.setText("123456");
		// A wrong password is sent and refused by the server.
		payAndAwait(activity, "支付密码错误");
		// another device spends the balance meanwhile
		server.store().memberByAccount(OrderSteps.VISITOR).set("moneyCanUse", 100.0);
		password.setText(OrderSteps.PAY_PASSWORD);
		// The screen still shows the balance loaded earlier, so it sends the payment, and the
		// server refuses it for the lowered balance.
		payAndAwait(activity, "余额不足");

		// Neither refusal changed the order's status or the balance.
		assertEquals("100", Orders.orders(server.store()).first(o -> true).str("status"));
		assertEquals(100.0, server.store().memberByAccount(OrderSteps.VISITOR).dbl("moneyCanUse"), 0);
		assertTrue(step(activity) instanceof PayOrderView);
	}

	@Test
	public void alipayIsAnsweredUnpaidAndTheAppSaysSo() {
		// This is a different account from OrderSteps.VISITOR. For it, the payment step hides the
		// balance checkbox and shows the pay types, so the pay button goes to Alipay.
		TestSignIn.as(server, "visitor@example.com");
		OrderActivity activity = open();
		((CheckBox) activity.findViewById(R.id.ischeck)).setChecked(true);
		submit(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.cb_balance).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_type_linearlayout).getVisibility());

		activity.findViewById(R.id.btn_pay).performClick();
		server.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败。", shadowOf(dialog).getMessage().toString());
		Rec order = Orders.orders(server.store()).first(o -> true);
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + order.str("orderNum") + "\""));
		// A one-day booking is sent to PayTask as 200.00.
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"200.00\""));
		// The failed answer leaves the order at status 100 and the screen on the payment step.
		assertEquals("100", order.str("status"));
		assertTrue(step(activity) instanceof PayOrderView);
	}

	@Test
	public void aBalanceShortOfTheTotalPaysPartThenAlipayAndGoingBackCancelsGivingThePartBack() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		server.store().memberByAccount(OrderSteps.VISITOR).set("moneyCanUse", 50.5);
		OrderActivity first = open();
		// Backing out before submitting finishes at once, with no confirmation dialog.
		first.onBack(null);
		assertTrue(first.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		OrderActivity activity = open();
		((CheckBox) activity.findViewById(R.id.ischeck)).setChecked(true);
		submit(activity);
		// The 200 total minus the 50.5 balance leaves 149.50 to pay.
		assertEquals("149.50 元", text(activity, R.id.residue_txt));
		((EditText) activity.findViewById(R.id.pay_password_edt)).setText(OrderSteps.PAY_PASSWORD);
		activity.findViewById(R.id.btn_pay).performClick();
		server.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Alipay is asked only for the 149.50 remainder. The 50.5 has already moved from the
		// wallet into the order's moneyWallet.
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"149.50\""));
		Rec order = Orders.orders(server.store()).first(o -> true);
		assertEquals("100", order.str("status"));
		assertEquals(50.5, order.dbl("moneyWallet"), 0);
		assertEquals(0.0, server.store().memberByAccount(OrderSteps.VISITOR).dbl("moneyCanUse"), 0);

		activity.onBack(null);
		// Backing out after submitting asks first, and the negative button cancels the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		server.await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.isFinishing());
		// Cancelling sets status 199 and returns the 50.5 to the wallet.
		assertEquals("199", order.str("status"));
		assertEquals(50.5, server.store().memberByAccount(OrderSteps.VISITOR).dbl("moneyCanUse"), 0);
	}

	@Test
	public void theFormIsCheckedBeforeBookingAndAGuideCannotBookHimself() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		OrderActivity activity = open();
		activity.findViewById(R.id.confirm_order_no_btn).performClick();
		// confirm_order_no_btn answers with a toast while the agreement is unticked, and ticking
		// the box hides it.
		assertEquals("请勾选预约服务协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) activity.findViewById(R.id.ischeck)).setChecked(true);
		assertEquals(View.GONE, activity.findViewById(R.id.confirm_order_no_btn).getVisibility());
		((EditText) activity.findViewById(R.id.contact_pay)).setText("");
		activity.findViewById(R.id.confirm_order).performClick();
		// An empty contact field is refused before any request.
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());

		// open() always books guide 1, which here is the signed-in account itself.
		TestSignIn.as(server, OrderSteps.GUIDE);
		OrderActivity own = open();
		((CheckBox) own.findViewById(R.id.ischeck)).setChecked(true);
		own.findViewById(R.id.confirm_order).performClick();
		// The server refuses the self-booking, and no order is stored.
		server.await(() -> "服务繁忙，提交订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Orders.orders(server.store()).size());
	}

	/** The order screen for guide 1, as the guide's page hands it over (the guide with its member). */
	private OrderActivity open() {
		// Guide 1 is rendered by Views.guide, written as JSON by Gson and parsed back by JsonUtil
		// into the app's Guide model. That model is what the screen reads from its guide extra.
		Rec g = server.store().guides().get(1);
		Guide guide = JsonUtil.fromJson(new Gson().toJson(Views.guide(server.store(), g, null)), Guide.class);
		return Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("guide", guide)).setup().get();
	}

	/** Confirms the booking and waits for the payment step with the wallet loaded. */
	private void submit(OrderActivity activity) {
		activity.findViewById(R.id.confirm_order).performClick();
		// Also waiting for a non-empty balance text keeps tests from reading the payment step
		// before the wallet answer fills it.
		server.await(() -> step(activity) instanceof PayOrderView
				&& !text(activity, R.id.pay_balance_txt).isEmpty());
	}

	private void payAndAwait(OrderActivity activity, String toast) {
		activity.findViewById(R.id.btn_pay).performClick();
		server.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View step(OrderActivity activity) {
		// The current step is the first child of contentlayout, so tests check its class to know
		// which step is shown.
		return ((ViewGroup) activity.findViewById(R.id.contentlayout)).getChildAt(0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
