/*
 * Checks how the wallet screen is reached and what it shows. MainActivity forwards a
 * go_to_wallet_activity action to WalletActivity, and MyInfoActivity's wallet entry opens it from
 * both of its views. The wallet fills its balance, earnings and withdrawn totals from the server's
 * answer, and an expired token sends it to LoginActivity. The earnings history lists signed rows
 * or an empty-state view. The next helper takes started activities one by one from the shadow's
 * queue and fails when none was started.
 */
package com.lx.app.user.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.MainActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.view.listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The wallet's balance and its earnings history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class WalletActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void walletActionOfMainOpensTheWalletWhichShowsTheBalanceFromTheServer() {
		TestSignIn.as(server, "13800000001");
		// Changed in the store before the wallet loads, so the withdrawn total shown must come
		// from the server's answer.
		server.store().memberByAccount("13800000001").set("moneyTotalEnchashment", 120.5);
		// Only the intent's action is set; on setup, MainActivity is expected to start the wallet.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).setAction("go_to_wallet_activity")).setup().get();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(WalletActivity.class.getName(), opened.getComponent().getClassName());

		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, opened).setup().get();
		// The amounts load asynchronously, so the test waits on the balance text before reading
		// the others.
		server.await(() -> "1000.0".equals(text(wallet, R.id.user_money_txt)));
		// For this member the earnings equal the balance, 1000.0; the earnings history test shows
		// a single recharge of that amount.
		assertEquals("1000.0", text(wallet, R.id.earnings_txt));
		assertEquals("120.5", text(wallet, R.id.withdraw_txt));
		// The wallet also copies the loaded total into the application's member object.
		assertEquals(Double.valueOf(120.5), MyApplication.getInstance().getMember().getMoneyTotalEnchashment());

		wallet.findViewById(R.id.detail_btn).performClick();
		assertEquals(EarningsHistoryActivity.class.getName(), next(wallet));
		// Called directly with a null View instead of a click; it must then start
		// WithdrawActivity.
		wallet.withdraw(null);
		assertEquals(WithdrawActivity.class.getName(), next(wallet));
	}

	@Test
	public void theWalletEntriesOfTheTouristAndExpertViewsOfMyInfoOpenTheWallet() {
		TestSignIn.as(server, "13900000001");
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// The wallet entry exists only after the screen has loaded, so the test waits for the view
		// to appear.
		server.await(() -> myInfo.findViewById(R.id.my_wallet_view) != null);
		myInfo.findViewById(R.id.my_wallet_view).performClick();
		assertEquals(WalletActivity.class.getName(), next(myInfo));

		((RadioButton) myInfo.findViewById(R.id.myexpert_radio_btn)).setChecked(true);
		// Checking the expert radio switches to the expert view, whose service entry must now
		// exist; its wallet entry is again expected to open WalletActivity.
		assertTrue(myInfo.findViewById(R.id.my_service_view) != null);
		myInfo.findViewById(R.id.my_wallet_view).performClick();
		assertEquals(WalletActivity.class.getName(), next(myInfo));
	}

	@Test
	public void anExpiredTokenSendsTheWalletToLogin() {
		TestSignIn.as(server, "13800000001");
		// The token is replaced before the wallet is built, so its first request is answered as
		// expired.
		MyApplication.getInstance().setAccessToken("expired");
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		// Waits for any toast, then checks its exact text.
		server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登陆凭证失效,请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(wallet));
	}

	@Test
	public void earningsHistoryListsEachBalanceChangeWithItsSign() {
		TestSignIn.as(server, "13800000001");
		EarningsHistoryActivity history = Robolectric.buildActivity(EarningsHistoryActivity.class).setup().get();
		XListView list = (XListView) history.findViewById(R.id.earning_list_view);
		server.await(() -> history.findViewById(R.id.view_loading).getVisibility() == View.GONE);
		// One row is expected, the recharge, once the header and footer views are taken off the
		// adapter count.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("充值", ((TextView) row.findViewById(R.id.tv_category)).getText().toString());
		// Incoming amounts show a plus sign before the double's string form.
		assertEquals("+1000.0", ((TextView) row.findViewById(R.id.tv_earnings)).getText().toString());
		assertEquals("入账", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

		// Signing in again in the same test switches to an account with no earnings, so the
		// empty-state view shows.
		TestSignIn.as(server, "visitor@example.com");
		EarningsHistoryActivity empty = Robolectric.buildActivity(EarningsHistoryActivity.class).setup().get();
		server.await(() -> empty.findViewById(R.id.view_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.view_load_null).getVisibility());
		// An empty list opens no other screen.
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each call removes one intent from the queue, so successive calls see successive starts.
	 */
	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue(intent != null);
		return intent.getComponent().getClassName();
	}
}
