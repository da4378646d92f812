/*
 * Tests the recharge screen against the stub server. A click with no amount is refused on the
 * client; a valid amount creates an order in the store and passes it to the Alipay PayTask, whose
 * answer is a failed payment, so the balance and earnings stay as they were. The history screen
 * then lists the new order next to one the store already holds. Server-side refusals are covered
 * too: a zero amount and an expired token.
 */
package com.lx.app.user.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.view.listview.XListView;
import com.lx.stubserver.Rec;
import com.lx.stubserver.Wallet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharging the wallet through Alipay, and the recharge history. */
@RunWith(RobolectricTestRunner.class)
public class RechargeMoneyActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void aRechargeCreatesAnOrderButTheUnpaidAnswerCreditsNothingAndTheHistoryShowsIt() {
		TestSignIn.as(server, "13800000001");
		RechargeMoneyActivity recharge = Robolectric.buildActivity(RechargeMoneyActivity.class).setup().get();
		recharge.findViewById(R.id.recharge_btn).performClick();
		// An empty amount is refused before any request, so no await is needed.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

		((EditText) recharge.findViewById(R.id.et_money)).setText("50");
		recharge.findViewById(R.id.recharge_btn).performClick();
		// The result dialog appears only after the order round trip and the payment call.
		server.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("支付失败。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Index 1 is the new order; index 0 is the order the store already holds, which the
		// history shows as recharged.
		Rec order = Wallet.recharges(server.store()).all().get(1);
		assertEquals(50.0, order.dbl("money"), 0);
		assertEquals("0", order.str("isRecharged"));
		// The order number sent to Alipay is the store's rechargeNum, quoted as out_trade_no.
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + order.str("rechargeNum") + "\""));
		// The balance stays at 1000.0 and the earnings count at 1, because an unpaid order credits
		// nothing.
		assertEquals(1000.0, server.store().memberByAccount("13800000001").dbl("moneyCanUse"), 0);
		assertEquals(1, Wallet.earnings(server.store()).size());

		recharge.findViewById(R.id.recharge_history_btn).performClick();
		Intent opened = shadowOf(recharge).getNextStartedActivity();
		RechargeMoneyHistroyActivity history = Robolectric.buildActivity(RechargeMoneyHistroyActivity.class, opened).setup().get();
		XListView list = (XListView) history.findViewById(R.id.recharge_list_view);
		server.await(() -> history.findViewById(R.id.view_loading).getVisibility() == View.GONE);
		// The adapter count includes XListView's header and footer views, so both are subtracted
		// to leave the 2 order rows.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first data row sits after the headers and is the newest order, so the history lists
		// the orders in reverse of the store's order.
		View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(order.str("rechargeNum"), text(newest, R.id.recharge_number_txt));
		// The new order has isRecharged "0" and shows the pending status text.
		assertEquals("审核中", text(newest, R.id.recharge_status_txt));
		// The amount shows in the double's string form: 50 becomes "50.0".
		assertEquals("50.0", text(newest, R.id.recharge_money_txt));
		assertEquals("已充值", text(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), R.id.recharge_status_txt));
	}

	@Test
	public void theServerRefusesANonAmountAndAnExpiredToken() {
		TestSignIn.as(server, "13800000001");
		RechargeMoneyActivity recharge = Robolectric.buildActivity(RechargeMoneyActivity.class).setup().get();
		((EditText) recharge.findViewById(R.id.et_money)).setText("0");
		recharge.findViewById(R.id.recharge_btn).performClick();
		server.await(() -> "下订单失败".equals(ShadowToast.getTextOfLatestToast()));

		// With the token replaced, the next request fails authentication; afterwards the store
		// still holds only its one earlier order, so neither click added one.
		MyApplication.getInstance().setAccessToken("expired");
		recharge.findViewById(R.id.recharge_btn).performClick();
		server.await(() -> "登录凭证失效，重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Wallet.recharges(server.store()).size());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
