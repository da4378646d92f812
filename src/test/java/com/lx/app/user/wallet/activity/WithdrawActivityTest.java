/*
 * Covers binding payout accounts and withdrawing money. WithdrawActivity keeps one page per payout
 * type in a ViewPager; each page shows either an add view or, once an account is bound, a pay view
 * with amount and pay-password fields. Add screens are started for a result, and after a
 * successful bind their result code is fed back to WithdrawActivity so the page reloads from the
 * stub store. The before-method signs in one member and keeps its record, and bound inserts a bank
 * card and an Alipay account straight into the store. Refused input is checked either by the
 * client, asserted right after the click, or by the server, awaited.
 */
package com.lx.app.user.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.stubserver.Rec;
import com.lx.stubserver.Wallet;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Binding a bank card or Alipay account and withdrawing to it. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The signed-in member's store record; its balance fields are read after the server has
	 * changed them.
	 */
	private Rec member;

	@Before
	public void signIn() {
		TestSignIn.as(server, "13800000001");
		member = server.store().memberByAccount("13800000001");
	}

	@Test
	public void bindABankCardAndAnAlipayAccountThenSeeThemOnTheWithdrawPagesAndInTheirLists() {
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		// The bank page shows its add view once the server reports no bound card.
		View bankPage = page(withdraw, WithdrawActivity.PAY_BANK);
		server.await(() -> bankPage.findViewById(R.id.add_view).getVisibility() == View.VISIBLE);

		bankPage.findViewById(R.id.add_view).performClick();
		// The add view starts the bank form for a result; REQUEST_BANK is the code that ties the
		// result to the bank page.
		ShadowActivity.IntentForResult asked = shadowOf(withdraw).getNextStartedActivityForResult();
		assertEquals(WithdrawActivity.REQUEST_BANK, asked.requestCode);
		AddBankBoundActivity addBank = Robolectric.buildActivity(AddBankBoundActivity.class, asked.intent).setup().get();
		type(addBank, R.id.bank_card_no_edt, "6222020012345678");
		type(addBank, R.id.bank_name_edt, "工商银行");
		type(addBank, R.id.user_name_edt, "王明");
		type(addBank, R.id.bank_phone_edt, "13800000001");
		// bind ticks the agreement box, submits the form and waits for it to finish with the
		// success toast.
		bind(addBank, R.id.bank_bound_btn);
		// Robolectric does not pass results between activities built apart, so the form's result
		// code is handed to the withdraw screen by hand; the bank page then shows its pay view.
		shadowOf(withdraw).receiveResult(asked.intent, shadowOf(addBank).getResultCode(), null);
		server.await(() -> bankPage.findViewById(R.id.pay_view).getVisibility() == View.VISIBLE);
		assertEquals("工商银行", text(bankPage, R.id.name_txt));
		// Only the last four digits of the card show: 6222020012345678 gives "尾号:5678".
		assertEquals("尾号:5678", text(bankPage, R.id.account_txt));

		((ViewPager) withdraw.findViewById(R.id.viewPager1)).setCurrentItem(WithdrawActivity.PAY_ALIPAY);
		// Moving the pager to the Alipay page is expected to check the matching radio button.
		assertTrue(((RadioButton) withdraw.findViewById(R.id.rb_alipay_pay)).isChecked());
		View alipayPage = page(withdraw, WithdrawActivity.PAY_ALIPAY);
		alipayPage.findViewById(R.id.add_view).performClick();
		asked = shadowOf(withdraw).getNextStartedActivityForResult();
		assertEquals(WithdrawActivity.REQUEST_ALIPAY, asked.requestCode);
		AddAlipayBoundActivity addAlipay = Robolectric.buildActivity(AddAlipayBoundActivity.class, asked.intent).setup().get();
		type(addAlipay, R.id.alipay_no_edt, "13911112222");
		type(addAlipay, R.id.alipay_name_edt, "王明");
		type(addAlipay, R.id.alipay_phone_edt, "13800000001");
		bind(addAlipay, R.id.alipay_bound_btn);
		shadowOf(withdraw).receiveResult(asked.intent, shadowOf(addAlipay).getResultCode(), null);
		// The Alipay account also shows its last four characters: 13911112222 gives 2222.
		server.await(() -> "尾号:2222".equals(text(alipayPage, R.id.account_txt)));
		assertEquals("支付宝", text(alipayPage, R.id.name_txt));

		// The selection screens read the same store, so both accounts bound above appear there.
		SelectBankActivity banks = Robolectric.buildActivity(SelectBankActivity.class).setup().get();
		ListView bankList = (ListView) banks.findViewById(R.id.listview);
		server.await(() -> bankList.getAdapter() != null);
		View bankRow = bankList.getAdapter().getView(0, null, bankList);
		assertEquals("尾号:5678", text(bankRow, R.id.bank_no_txt));
		// The only bound card shows the default marker.
		assertEquals(View.VISIBLE, bankRow.findViewById(R.id.default_imageview).getVisibility());
		SelectAlipayActivity alipays = Robolectric.buildActivity(SelectAlipayActivity.class).setup().get();
		ListView alipayList = (ListView) alipays.findViewById(R.id.alipay_listview);
		server.await(() -> alipayList.getAdapter() != null);
		// Unlike the withdraw page, this list shows the full account number after its label.
		assertEquals("账号:13911112222", text(alipayList.getAdapter().getView(0, null, alipayList), R.id.alipay_no_txt));
	}

	@Test
	public void bindingChecksItsFieldsAndTheAgreementAndChoosingAnotherCardMakesItTheDefault() {
		AddBankBoundActivity addBank = Robolectric.buildActivity(AddBankBoundActivity.class).setup().get();
		addBank.findViewById(R.id.bank_bound_btn).performClick();
		// With every field empty, the check that fails first is the card number.
		assertEquals("请输入你的银行卡号", ShadowToast.getTextOfLatestToast());
		type(addBank, R.id.bank_card_no_edt, "6222020012345678");
		type(addBank, R.id.bank_name_edt, "工商银行");
		type(addBank, R.id.user_name_edt, "王明");
		type(addBank, R.id.bank_phone_edt, "13800000001");
		addBank.findViewById(R.id.bank_bound_btn).performClick();
		// Every field is filled but the agreement box is left unticked, so the client refuses and
		// no card reaches the store.
		assertEquals("请阅读服务协议", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Wallet.bankCards(server.store()).size());

		bound();
		// A second card, not the default, is stored after bound's default card, so the store order
		// is default card, then this one.
		Wallet.bankCards(server.store()).insert(new Rec().set("_memberId", 1).set("bankName", "招商银行")
				.set("no", "6225880099998888").set("isDefault", "0"));
		SelectBankActivity banks = Robolectric.buildActivity(SelectBankActivity.class).setup().get();
		ListView list = (ListView) banks.findViewById(R.id.listview);
		server.await(() -> list.getAdapter() != null);
		// Position 1 picks the card added last; no row view is passed.
		list.performItemClick(null, 1, 1);
		server.await(banks::isFinishing);
		// Choosing a card returns RESULT_OK and moves the default flag: the first card's isDefault
		// drops to "0" and the chosen card's rises to "1".
		assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
		List<Rec> cards = Wallet.bankCards(server.store()).all();
		assertEquals("0", cards.get(0).str("isDefault"));
		assertEquals("1", cards.get(1).str("isDefault"));
	}

	@Test
	public void withdrawToTheBankCardAndToAlipayTakesTheMoneyFromTheBalance() {
		bound();
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		View bankPage = page(withdraw, WithdrawActivity.PAY_BANK);
		// The pay view appears once the server returns the default card inserted by bound.
		server.await(() -> bankPage.findViewById(R.id.pay_view).getVisibility() == View.VISIBLE);
		// 888888 is accepted as this member's pay password; the next test shows 123456 being
		// refused.
		apply(bankPage, "100", "888888");
		server.await(withdraw::isFinishing);
		assertEquals("申请成功，工作人员会在2个工作日转入你的账户，请查收", ShadowToast.getTextOfLatestToast());

		WithdrawActivity again = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		// Clicking the Alipay radio selects the Alipay page before its fields are filled.
		again.findViewById(R.id.rb_alipay_pay).performClick();
		View alipayPage = page(again, WithdrawActivity.PAY_ALIPAY);
		server.await(() -> alipayPage.findViewById(R.id.pay_view).getVisibility() == View.VISIBLE);
		apply(alipayPage, "50.5", "888888");
		server.await(again::isFinishing);

		// Both withdrawals come off the balance: 1000 - 100 - 50.5 = 849.5, and the withdrawn
		// total becomes 100 + 50.5 = 150.5.
		assertEquals(849.5, member.dbl("moneyCanUse"), 0);
		assertEquals(150.5, member.dbl("moneyTotalEnchashment"), 0);
		List<Rec> requests = Wallet.enchashments(server.store()).all();
		assertEquals(2, requests.size());
		// Type "2" marks the bank request, which carries the card's bank name and full number;
		// type "1" marks the Alipay request with the full account.
		assertEquals("2", requests.get(0).str("type"));
		assertEquals("工商银行", requests.get(0).str("bankName"));
		assertEquals("6222020012345678", requests.get(0).str("_no"));
		assertEquals("1", requests.get(1).str("type"));
		assertEquals("wangming@example.com", requests.get(1).str("_no"));
		assertEquals("1", requests.get(1).str("status"));
		// Index 2 is the last earnings entry, added after the single earlier one by the
		// withdrawals.
		Rec last = Wallet.earnings(server.store()).all().get(2);
		assertEquals("400", last.str("type"));
		assertEquals("0", last.str("isComing"));
	}

	@Test
	public void aWithdrawalOverTheBalanceOrWithAWrongPayPasswordIsRefused() {
		bound();
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		View bankPage = page(withdraw, WithdrawActivity.PAY_BANK);
		server.await(() -> bankPage.findViewById(R.id.pay_view).getVisibility() == View.VISIBLE);

		// An empty amount, an amount under 2 and an empty pay password are all refused on the
		// client, so each toast is asserted at once.
		apply(bankPage, "", "888888");
		assertEquals("提现金额不能为空!", ShadowToast.getTextOfLatestToast());
		apply(bankPage, "1.5", "888888");
		assertEquals("提现金额至少为2元!", ShadowToast.getTextOfLatestToast());
		// A lone "." draws the same minimum-amount toast as 1.5.
		apply(bankPage, ".", "888888");
		assertEquals("提现金额至少为2元!", ShadowToast.getTextOfLatestToast());
		apply(bankPage, "100", "");
		assertEquals("支付密码不能为空!", ShadowToast.getTextOfLatestToast());

		// 1000.01 is one cent over the 1000.0 balance, so the server refuses it.
		apply(bankPage, "1000.01", "888888");
		server.await(() -> "余额不足，申请失败".equals(ShadowToast.getTextOfLatestToast()));
		apply(bankPage, "100", "123456");
		// A wrong pay password is refused by the server as well.
		server.await(() -> "支付密码错误,申请失败".equals(ShadowToast.getTextOfLatestToast()));

		// None of the refusals finished the screen, moved money or stored a request.
		assertFalse(withdraw.isFinishing());
		assertEquals(1000.0, member.dbl("moneyCanUse"), 0);
		assertEquals(0, Wallet.enchashments(server.store()).size());
	}

	/** The member has a bound bank card and Alipay account. */
	private void bound() {
		// Both records belong to member id 1 and are marked default; they go straight into the
		// store, skipping the bind screens.
		Wallet.bankCards(server.store()).insert(new Rec().set("_memberId", 1).set("bankName", "工商银行")
				.set("no", "6222020012345678").set("isDefault", "1"));
		Wallet.alipayNos(server.store()).insert(new Rec().set("_memberId", 1)
				.set("no", "wangming@example.com").set("isDefault", "1"));
	}

	/** The withdraw page (a BankView) of the type, as the pager holds it. */
	private static View page(WithdrawActivity activity, int type) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager1);
		// A page is recognised by its add-view label, not by child index; when no child matches,
		// the test fails naming the type.
		String label = type == WithdrawActivity.PAY_BANK ? "添加银行卡" : "添加支付宝账号";
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (label.equals(text(child, R.id.add_view_txt))) {
				return child;
			}
		}
		throw new AssertionError("no page " + type);
	}

	private static void apply(View page, String money, String payPassword) {
		((EditText) page.findViewById(R.id.money_edt)).setText(money);
		((EditText) page.findViewById(R.id.pay_password_txt)).setText(payPassword);
		// Both fields are set on every call, even to empty strings, so nothing is left over from
		// an earlier apply.
		page.findViewById(R.id.applay_button).performClick();
	}

	private void bind(Activity form, int button) {
		((CheckBox) form.findViewById(R.id.ischeck)).setChecked(true);
		form.findViewById(button).performClick();
		// The form refuses to bind while the box is unticked, so it is ticked first; the toast is
		// checked only after the form has finished.
		server.await(form::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
