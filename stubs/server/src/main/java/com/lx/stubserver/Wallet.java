/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * The wallet: balance, recharge orders (created unpaid; only the payment provider's notice,
 * which nothing here sends, would credit them), withdrawals to a bank card or Alipay account,
 * the bound accounts, the history of balance changes, the pay password (set by phone code,
 * changed with the current one), and the invite rewards.
 *
 * The balance lives on the member record: moneyCanUse (available), moneyTotal, moneyTotalIn
 * (all money in), moneyTotalEnchashment (all withdrawn), moneyIncoming. The pay password is the
 * member's "_payPassword" (the MD5 the app sends); a member without one has none to match.
 * Other areas that move money use payPasswordMatches, debit/credit and ledger, so the earnings
 * history shows every change.
 */
package com.lx.stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

public class Wallet implements Area {

	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	/** Earnings types (the app's Dictionary.earningsTypeMap keys). */
	public static final String RECHARGE = "100", PAY_ORDER = "200", TAKE_ORDER = "300",
			ENCHASHMENT = "400", REFUND = "500";

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appWalletAction!walletInfo.do", this::walletInfo); // LOAD_WALLET_MONEY
		server.route("/lx/appWalletAction!rechargeOrder.do", this::rechargeOrder); // LOAD_RECHARGE_MONEY_TO_ORDER
		server.route("/lx/appWalletAction!rechargeList.do", this::rechargeList); // RECHARGE_HISTORY_LIST
		server.route("/lx/appWalletAction!earningsList.do", this::earningsList); // EARNINGS_HISTORY
		server.route("/lx/appWalletAction!enchashment.do", this::enchashment); // ALIPAY_ENCHASHMENT
		server.route("/lx/appWalletAction!bankCardAlipayNoList.do", this::boundList); // BOUND_BANK_URL
		server.route("/lx/appWalletAction!bankCardAlipayNoOption.do", this::boundOption); // ADD_BANK_BOUND_URL
		server.route("/lx/appWalletAction!updatePayPassword.do", this::updatePayPassword); // UPDATE_PAY_PASSWORD
		server.route("/lx/appWalletAction!findPayPasswordSendYzm.do", this::findSendCode); // FIND_CHECK_PHONE
		server.route("/lx/appWalletAction!findPayPassword.do", this::findSetPassword); // FIND_SET_PASSWORD
		server.route("/lx/invite/inviteAction!inviteRewardSum.do", this::inviteRewardSum); // ShareFriendActivity
		server.route("/lx/invite/inviteAction!inviteRewardDetial.do", this::inviteRewardDetail); // GainMoneyActivity
	}

	/** Recharges: "rechargeNum", "money", "createDate", "rechargeDate", "isRecharged", "_memberId". */
	public static Table recharges(Store store) {
		return store.table("recharge", "_rechargeId");
	}

	/** Withdrawals: "money", "status" ("1" under review), "type", "bankName", "_no", "createDate", "_memberId". */
	public static Table enchashments(Store store) {
		return store.table("enchashment", "_enchashmentId");
	}

	/** Balance changes: "finishDate", "type" (RECHARGE...), "money", "isComing" ("1" in), "_memberId". */
	public static Table earnings(Store store) {
		return store.table("earnings", "_earningsId");
	}

	/** Bound bank cards: "bankCardId", "bankName", "no", "isDefault", "_name", "_phone", "_memberId". */
	public static Table bankCards(Store store) {
		return store.table("bankCard", "bankCardId");
	}

	/** Bound Alipay accounts: "alipayNoId", "no", "isDefault", "_name", "_phone", "_memberId". */
	public static Table alipayNos(Store store) {
		return store.table("alipayNo", "alipayNoId");
	}

	/** Invite rewards: "rewardMoney" (whole yuan), "createTime", "type" ("1" share), "_memberId". */
	public static Table inviteRewards(Store store) {
		return store.table("inviteReward", "_inviteRewardId");
	}

	/** True when the MD5 the app sent is the member's pay password. */
	public static boolean payPasswordMatches(Rec member, String payPasswordMd5) {
		String own = member.str("_payPassword");
		return own != null && payPasswordMd5 != null && own.equalsIgnoreCase(payPasswordMd5.trim());
	}

	/** Takes money from the member's available balance; false (and no change) when it is short. */
	public static boolean debit(Rec member, double money) {
		if (money > member.dbl("moneyCanUse") + 1e-9) {
			return false;
		}
		member.put("moneyCanUse", round(member.dbl("moneyCanUse") - money));
		member.put("moneyTotal", round(member.dbl("moneyTotal") - money));
		return true;
	}

	/** Adds money to the member's available balance and to all money in. */
	public static void credit(Rec member, double money) {
		member.put("moneyCanUse", round(member.dbl("moneyCanUse") + money));
		member.put("moneyTotal", round(member.dbl("moneyTotal") + money));
		member.put("moneyTotalIn", round(member.dbl("moneyTotalIn") + money));
	}

	/** Writes one line of the member's earnings history. */
	public static void ledger(Store store, Rec member, String type, double money, boolean in) {
		earnings(store).insert(new Rec().set("_memberId", member.get("memberId")).set("finishDate", now())
				.set("type", type).set("money", round(money)).set("isComing", in ? "1" : "0"));
	}

	/** account, access_token -> 2 unknown account, 88 token not valid, 1 the member with its money. */
	private Object walletInfo(Request req) {
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		return Reply.ok().with("member", Views.member(store, m));
	}

	/**
	 * account, access_token, money -> 3 unknown account, 88 token not valid, 2 not an amount,
	 * 1 a new unpaid recharge (its number is the Alipay order number).
	 */
	private Object rechargeOrder(Request req) {
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(3);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		double money = amount(req.param("money"));
		if (money <= 0) {
			return Reply.status(2);
		}
		Rec r = recharges(store).insert(new Rec().set("_memberId", m.get("memberId")).set("money", money)
				.set("createDate", now()).set("isRecharged", "0"));
		r.put("rechargeNum", "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.num("_rechargeId", 0));
		return Reply.ok().with("recharge", Views.plain(r));
	}

	/** account, access_token, pageNo, pageSize -> 88 token not valid, 1 a page of recharges, newest first. */
	private Object rechargeList(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		return Reply.ok().page("recharges", newestFirst(recharges(store), m), req);
	}

	/** account, access_token, pageNo, pageSize -> 88 token not valid, 1 a page of balance changes, newest first. */
	private Object earningsList(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		return Reply.ok().page("earningss", newestFirst(earnings(store), m), req);
	}

	/**
	 * account, access_token, type ("1" Alipay with aplipayNo, "2" bank card with bankName and
	 * bankCardNo), money, payPassword -> 2 a field missing or not an amount, 3 unknown account,
	 * 88 token not valid, 4 wrong pay password, 5 balance too small, 1 the withdrawal (under
	 * review), taken from the balance.
	 */
	private Object enchashment(Request req) {
		String type = req.param("type");
		boolean alipay = "1".equals(type);
		if (req.blank("account") || req.blank("money") || req.blank("payPassword")
				|| !(alipay || "2".equals(type))
				|| (alipay ? req.blank("aplipayNo") : req.blank("bankName") || req.blank("bankCardNo"))) {
			return Reply.status(2);
		}
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(3);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		double money = amount(req.param("money"));
		if (money <= 0) {
			return Reply.status(2);
		}
		if (!payPasswordMatches(m, req.param("payPassword"))) {
			return Reply.status(4);
		}
		if (!debit(m, money)) {
			return Reply.status(5);
		}
		m.put("moneyTotalEnchashment", round(m.dbl("moneyTotalEnchashment") + money));
		Rec e = enchashments(store).insert(new Rec().set("_memberId", m.get("memberId")).set("money", money)
				.set("status", "1").set("type", type)
				.set("bankName", alipay ? null : req.param("bankName").trim())
				.set("_no", (alipay ? req.param("aplipayNo") : req.param("bankCardNo")).trim())
				.set("createDate", now()));
		ledger(store, m, ENCHASHMENT, money, false);
		return Reply.ok().with("enchashment", Views.plain(e));
	}

	/** account, access_token -> 88 token not valid, 1 the member's bank cards and Alipay accounts. */
	private Object boundList(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		return Reply.ok().with("bankCards", plainList(ofMember(bankCards(store), m)))
				.with("alipayNos", plainList(ofMember(alipayNos(store), m)));
	}

	/**
	 * account, access_token, option ("add" with no, name, phone and, for a card, bankName; "edit"
	 * with id, no, bankName for a card, isDefault), type ("BankCard" or "AlipayNo") -> 88 token
	 * not valid, 2 a field missing or not the member's account, 1 stored. The first account of a
	 * kind is the default; an account made default stops the others of its kind being so.
	 */
	private Object boundOption(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		String type = req.param("type");
		boolean card = "BankCard".equals(type);
		if (!card && !"AlipayNo".equals(type) || req.blank("no") || card && req.blank("bankName")) {
			return Reply.status(2);
		}
		Table table = card ? bankCards(store) : alipayNos(store);
		int memberId = m.num("memberId", 0);
		Rec account;
		if ("add".equals(req.param("option"))) {
			if (req.blank("name") || req.blank("phone")) {
				return Reply.status(2);
			}
			account = table.insert(new Rec().set("_memberId", memberId)
					.set("isDefault", ofMember(table, m).isEmpty() ? "1" : "0")
					.set("_name", req.param("name").trim()).set("_phone", req.param("phone").trim()));
		} else if ("edit".equals(req.param("option"))) {
			account = table.get(req.intParam("id", 0));
			if (account == null || account.num("_memberId", 0) != memberId) {
				return Reply.status(2);
			}
		} else {
			return Reply.status(2);
		}
		account.put("no", req.param("no").trim());
		if (card) {
			account.put("bankName", req.param("bankName").trim());
		}
		if ("1".equals(req.param("isDefault"))) {
			for (Rec other : ofMember(table, m)) {
				other.put("isDefault", other == account ? "1" : "0");
			}
		}
		return Reply.ok();
	}

	/**
	 * account, access_token, curr_payPassword, new_payPassword (MD5) -> 2 a field missing,
	 * 3 unknown account, 88 token not valid, 4 not the current pay password, 1 changed.
	 */
	private Object updatePayPassword(Request req) {
		if (req.blank("account") || req.blank("curr_payPassword") || req.blank("new_payPassword")) {
			return Reply.status(2);
		}
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(3);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (!payPasswordMatches(m, req.param("curr_payPassword"))) {
			return Reply.status(4);
		}
		m.put("_payPassword", req.param("new_payPassword").trim().toLowerCase());
		return Reply.ok();
	}

	/**
	 * account, access_token, phone -> 2 no account, 3 not a mobile number, 4 unknown account,
	 * 88 token not valid, 5 not the member's phone, 1 a code is "sent" to it.
	 */
	private Object findSendCode(Request req) {
		if (req.blank("account")) {
			return Reply.status(2);
		}
		String phone = req.blank("phone") ? "" : req.param("phone").trim();
		if (!PHONE.matcher(phone).matches()) {
			return Reply.status(3);
		}
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(4);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (!phone.equals(m.str("phone"))) {
			return Reply.status(5);
		}
		store.newCode(phone);
		return Reply.ok();
	}

	/**
	 * account, access_token, phone, yzm, new_payPassword (MD5) -> 2 a field missing, 3 not a
	 * mobile number, 5 unknown account, 88 token not valid, 6 not the member's phone, 4 not the
	 * code sent to it, 1 the pay password is set (the code is used up).
	 */
	private Object findSetPassword(Request req) {
		if (req.blank("account") || req.blank("phone") || req.blank("yzm") || req.blank("new_payPassword")) {
			return Reply.status(2);
		}
		String phone = req.param("phone").trim();
		if (!PHONE.matcher(phone).matches()) {
			return Reply.status(3);
		}
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(5);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (!phone.equals(m.str("phone"))) {
			return Reply.status(6);
		}
		String code = store.codeFor(phone);
		if (code == null || !code.equals(req.param("yzm").trim())) {
			return Reply.status(4);
		}
		store.newCode(phone); // the used code stops being valid
		m.put("_payPassword", req.param("new_payPassword").trim().toLowerCase());
		return Reply.ok();
	}

	/**
	 * userInfoId -> -3 not a member id, -1 no such member, 0 result: the sum of the member's
	 * rewards, the reward for each invited friend and the member's invite code.
	 */
	private Object inviteRewardSum(Request req) {
		Rec m = inviteMember(req);
		if (m == null) {
			return Reply.status(req.intParam("userInfoId", 0) <= 0 ? -3 : -1);
		}
		int sum = 0;
		for (Rec r : ofMember(inviteRewards(store), m)) {
			sum += r.num("rewardMoney", 0);
		}
		if (m.str("_inviteCode") == null) {
			m.put("_inviteCode", String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
		}
		Rec invite = store.value("invite");
		return Reply.status(0).with("result", new Rec().set("rewardSum", sum)
				.set("inviteMoney", invite == null ? 0 : invite.num("inviteMoney", 0))
				.set("inviteCode", m.str("_inviteCode")));
	}

	/** userInfoId -> -3 not a member id, -1 no such member (with errMsg), 0 result: the member's rewards, newest first. */
	private Object inviteRewardDetail(Request req) {
		Rec m = inviteMember(req);
		if (m == null) {
			boolean bad = req.intParam("userInfoId", 0) <= 0;
			return Reply.status(bad ? -3 : -1).with("errMsg", bad ? "参数错误" : "用户不存在");
		}
		return Reply.status(0).with("result", newestFirst(inviteRewards(store), m));
	}

	private Rec inviteMember(Request req) {
		return store.members().get(req.intParam("userInfoId", 0));
	}

	private static List<Rec> ofMember(Table table, Rec m) {
		int memberId = m.num("memberId", 0);
		return table.where(r -> r.num("_memberId", 0) == memberId);
	}

	private static List<Rec> newestFirst(Table table, Rec m) {
		List<Rec> list = plainList(ofMember(table, m));
		Collections.reverse(list);
		return list;
	}

	private static List<Rec> plainList(List<Rec> recs) {
		List<Rec> out = new ArrayList<>();
		for (Rec r : recs) {
			out.add(Views.plain(r));
		}
		return out;
	}

	/** The text as an amount in yuan (two decimals), or 0 when it is not a positive number. */
	private static double amount(String text) {
		try {
			double d = Double.parseDouble(text.trim());
			return d > 0 && !Double.isInfinite(d) ? round(d) : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double round(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static String now() {
		return new SimpleDateFormat(Views.JSON_DATE_FORMAT).format(new Date());
	}
}
