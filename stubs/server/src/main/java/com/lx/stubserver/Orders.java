/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * Orders and a guide's business: a visitor books a guide for dates and people, pays from the
 * wallet balance (Alipay payments would be credited by the payment provider's notice, which
 * nothing here sends), cancels an unpaid order, applies for a refund (before the trip) or
 * complains (during it), answers the guide's refund offer, asks the platform to judge, ends the
 * trip and comments on the guide; the guide accepts or refuses a booking, starts the trip with
 * the visitor's meeting code and agrees to (with an amount) or refuses a refund request.
 *
 * Order statuses are the app's Dictionary.orderStatusMap keys: 100 unpaid (199 cancelled), 200
 * paid (211 refund asked, 219 refunded, 229 refused by the guide), 300 accepted (311/321 refund
 * asked, 312/322 refused, 313/323 agreed, 314/324 the visitor refused the amount, 319/329 the
 * visitor took it, 389 being judged), 400 travelling (411 complaint, 412 refused, 413 agreed,
 * 414 refused by the visitor, 419 taken, 489 being judged), 599 finished.
 *
 * Money: paying takes it from the visitor's balance; it reaches the guide when the trip ends
 * (or, after a refund, the part not refunded); refunds and refused bookings go back to the
 * visitor's balance. Every change is a line of the earnings history (Wallet).
 *
 * The list filters ("option") are the app's State codes: "" all, 1 unpaid, 2 over (closed),
 * 3 travelling, 4 over and not commented yet; for a guide 1 is the orders waiting for the
 * guide (a new booking, a refund request, a trip to start). A guide never sees unpaid orders
 * nor the meeting code, which the visitor tells the guide on meeting.
 */
package com.lx.stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Orders implements Area {

	/** Closed orders: nothing more happens to them. */
	private static final Set<String> OVER = Set.of("199", "219", "229", "319", "329", "399", "419", "429", "499", "599");
	/** Closed orders the visitor may comment on (the app offers it for these). */
	private static final Set<String> COMMENTABLE = Set.of("319", "329", "399", "419", "499", "599");
	/** Orders waiting for the guide: a new booking, a refund request, a trip to start. */
	private static final Set<String> FOR_GUIDE = Set.of("200", "211", "311", "321", "411", "300");

	private final SecureRandom random = new SecureRandom();
	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appOrderAction!toOrder.do", this::toOrder); // To_ORDER
		server.route("/lx/appOrderAction!toCancelNoPayOrder.do", this::cancelUnpaid); // OrderActivity
		server.route("/lx/appWalletAction!payOrderBalance.do", this::payFromBalance); // WALLET_PAY_ORDER_BALANCE
		server.route("/lx/appOrderAction2!orderList.do", this::orderList); // ORDER_LIST
		server.route("/lx/appOrderAction!orderDetail.do", this::detail); // LOAD_DETAIL
		server.route("/lx/appOrderAction!applyRefund.do", this::applyRefund); // APPLAY_REFUND
		server.route("/lx/appOrderAction!clientRefundOption.do", this::visitorRefundOption); // CLIENT_ACCEPT_REFUSE
		server.route("/lx/appOrderAction!applyJudgment.do", this::applyJudgment); // APPLYJUDGMENT
		server.route("/lx/appOrderAction!confirmEndOrder.do", this::endTrip); // OMFIRM_END_ORDER
		server.route("/lx/appOrderAction!comment.do", this::comment); // COMMENT_URL
		server.route("/lx/appOrderAction2!guideBusinessList.do", this::businessList); // BUSINESS_URL
		server.route("/lx/appOrderAction2!guideOption.do", this::guideOption); // GUIDE_OPTION
		server.route("/lx/appOrderAction2!guideRefundOption.do", this::guideRefundOption); // REFUND_OPTION
		server.route("/lx/appOrderAction2!startTravel.do", this::startTravel); // START_TRAVEL
		server.route("/lx/appOrderAction2!orderRefund.do", this::refundOfOrder); // QUERY_ORDER_REFUND_URL
	}

	/**
	 * Orders: the app's Order fields ("orderNum", "status", "money", "moneyWallet", "meetYzm",
	 * "startDate"...; "memberPhone" is the contact the visitor gave), "memberId" (the visitor),
	 * "guideMemberId" and "_guideId" (the guide).
	 */
	public static Table orders(Store store) {
		return store.table("order", "orderId");
	}

	/**
	 * Refund requests, complaints and judgment requests of orders: "_orderId", "reason",
	 * "createDate", "_picIds" (pictures in the pic table), "_money" (asked for, judgment only).
	 */
	public static Table refunds(Store store) {
		return store.table("orderRefund", "_orderRefundId");
	}

	/**
	 * account, access_token, guideId, startDate, days, orderDays (the dates, comma-joined),
	 * personNum, phone, paytype, optional remark -> 88 token not valid, 2 a field missing or
	 * wrong (dates not the days' count, a date in the past), 3 the guide offers no service,
	 * 4 the guide is the member, 1 the new unpaid order (money = price x days).
	 */
	private Object toOrder(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec g = store.guides().get(req.intParam("guideId", 0));
		int days = req.intParam("days", 0);
		int persons = req.intParam("personNum", 0);
		if (g == null || days < 1 || persons < 1 || req.blank("phone") || req.blank("startDate")) {
			return Reply.status(2);
		}
		TreeSet<LocalDate> dates = new TreeSet<>();
		try {
			LocalDate start = LocalDate.parse(req.param("startDate").trim());
			if (req.blank("orderDays")) {
				for (int i = 0; i < days; i++) {
					dates.add(start.plusDays(i));
				}
			} else {
				for (String d : req.param("orderDays").split(",")) {
					dates.add(LocalDate.parse(d.trim()));
				}
			}
			if (dates.size() != days || !dates.first().equals(start) || start.isBefore(LocalDate.now())) {
				return Reply.status(2);
			}
		} catch (DateTimeParseException e) {
			return Reply.status(2);
		}
		if (!"1".equals(g.str("isCheckOK")) || !"1".equals(g.str("isReleaseService"))) {
			return Reply.status(3);
		}
		if (g.num("memberId", 0) == m.num("memberId", 0)) {
			return Reply.status(4);
		}
		List<String> dayList = new ArrayList<>();
		for (LocalDate d : dates) {
			dayList.add(d.toString());
		}
		double price = g.dbl("price");
		Rec o = orders(store).insert(new Rec()
				.set("createDate", now())
				.set("memberId", m.get("memberId"))
				.set("memberPhone", req.param("phone").trim())
				.set("guideMemberId", g.get("memberId"))
				.set("_guideId", g.get("guideId"))
				.set("areaCode", g.get("areaCode"))
				.set("price", price)
				.set("days", days)
				.set("money", round(price * days))
				.set("status", "100")
				.set("paytype", req.param("paytype"))
				.set("moneyWallet", 0.0).set("moneyAlipay", 0.0).set("moneyRefund", 0.0)
				.set("meetYzm", String.format("%06d", random.nextInt(1000000)))
				.set("startDate", Views.jsonDate(dayList.get(0)))
				.set("endDate", Views.jsonDate(dayList.get(dayList.size() - 1)))
				.set("orderDays", String.join(",", dayList))
				.set("remark", req.param("remark"))
				.set("personNum", persons)
				.set("isComment", "0"));
		o.put("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", o.num("orderId", 0)));
		return withOrder(o, m);
	}

	/**
	 * account, access_token, orderNum -> 2 no order number, 88 token not valid, 3 not an order
	 * of the member, 4 no longer unpaid, 1 cancelled (199; a part paid from the balance goes back).
	 */
	private Object cancelUnpaid(Request req) {
		if (req.blank("orderNum")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = visitorsOrder(req, m);
		if (o == null) {
			return Reply.status(3);
		}
		if (!"100".equals(o.str("status"))) {
			return Reply.status(4);
		}
		refundToVisitor(o, o.dbl("moneyWallet"));
		o.put("status", "199");
		return Reply.ok();
	}

	/**
	 * account, access_token, orderNum, payPassword (MD5), money -> 2 a field missing or the money
	 * not a positive amount within what is left to pay, 3 unknown account, 88 token not valid,
	 * 4 not an order of the member, 5 not unpaid, 6 wrong pay password, 7 balance too small,
	 * 1 taken from the balance; the order is paid (200) once nothing is left to pay.
	 */
	private Object payFromBalance(Request req) {
		if (req.blank("account") || req.blank("orderNum") || req.blank("payPassword") || req.blank("money")) {
			return Reply.status(2);
		}
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(3);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = visitorsOrder(req, m);
		if (o == null) {
			return Reply.status(4);
		}
		if (!"100".equals(o.str("status"))) {
			return Reply.status(5);
		}
		double money = amount(req.param("money"));
		double left = round(o.dbl("money") - paid(o));
		if (money <= 0 || money > left) {
			return Reply.status(2);
		}
		if (!Wallet.payPasswordMatches(m, req.param("payPassword"))) {
			return Reply.status(6);
		}
		if (!Wallet.debit(m, money)) {
			return Reply.status(7);
		}
		Wallet.ledger(store, m, Wallet.PAY_ORDER, money, false);
		o.put("moneyWallet", round(o.dbl("moneyWallet") + money));
		if (money == left) {
			o.put("status", "200");
		}
		return withOrder(o, m);
	}

	/**
	 * account, access_token, option (State code, see the header), pageNo, pageSize -> 88 token
	 * not valid, 2 an unknown option, 1 a page of the member's orders, newest first.
	 */
	private Object orderList(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		String option = option(req);
		if (option == null) {
			return Reply.status(2);
		}
		int memberId = m.num("memberId", 0);
		List<Rec> list = new ArrayList<>();
		for (Rec o : orders(store).where(o -> o.num("memberId", 0) == memberId)) {
			String s = o.str("status");
			boolean in = option.isEmpty() || "1".equals(option) && "100".equals(s) || "2".equals(option) && OVER.contains(s)
					|| "3".equals(option) && "400".equals(s) || "4".equals(option) && uncommented(o);
			if (in) {
				list.add(view(o, m));
			}
		}
		Collections.reverse(list);
		return Reply.ok().page("orders", list, req);
	}

	/**
	 * account, access_token, optional option ("" all, 1 waiting for the guide, 2 over, 3
	 * travelling, 4 over and not commented yet), pageNo, pageSize -> 88 token not valid, 2 not a
	 * guide or an unknown option, 1 a page of the guide's paid orders, newest first.
	 */
	private Object businessList(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		String option = option(req);
		if (option == null || store.guideOfMember(m.num("memberId", 0)) == null) {
			return Reply.status(2);
		}
		int memberId = m.num("memberId", 0);
		List<Rec> list = new ArrayList<>();
		for (Rec o : orders(store).where(o -> o.num("guideMemberId", 0) == memberId)) {
			String s = o.str("status");
			boolean in = !s.startsWith("1") && (option.isEmpty() || "1".equals(option) && FOR_GUIDE.contains(s)
					|| "2".equals(option) && OVER.contains(s) || "3".equals(option) && "400".equals(s)
					|| "4".equals(option) && uncommented(o));
			if (in) {
				list.add(view(o, m));
			}
		}
		Collections.reverse(list);
		return Reply.ok().page("orders", list, req);
	}

	/** account, access_token, orderNum -> 2 no order number, 88 token not valid, 3 not the member's order, 1 the order. */
	private Object detail(Request req) {
		if (req.blank("orderNum")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = order(req.param("orderNum"));
		if (o == null || !isVisitor(o, m) && !isGuide(o, m)) {
			return Reply.status(3);
		}
		return withOrder(o, m);
	}

	/**
	 * account, access_token, orderNum, optional reason and picIds (the member's uploaded
	 * pictures) -> 2 no order number, 88 token not valid, 3 not the member's order, 4 not in a
	 * state to ask (paid 200 -> 211, accepted 300 -> 311, after refusing the amount 314 -> 321,
	 * travelling 400 -> 411: a complaint), 5 a picture id that is not the member's, 1 asked.
	 */
	private Object applyRefund(Request req) {
		if (req.blank("orderNum")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = visitorsOrder(req, m);
		if (o == null) {
			return Reply.status(3);
		}
		String next = next(o.str("status"), "200", "211", "300", "311", "314", "321", "400", "411");
		if (next == null) {
			return Reply.status(4);
		}
		List<Integer> picIds = picIds(req.param("picIds"), m);
		if (picIds == null) {
			return Reply.status(5);
		}
		refunds(store).insert(new Rec().set("_orderId", o.get("orderId")).set("reason", text(req.param("reason")))
				.set("createDate", now()).set("_picIds", picIds));
		o.put("status", next);
		return withOrder(o, m);
	}

	/**
	 * account, access_token, option (accept / refuse), orderNum -> 2 a field missing or wrong,
	 * 88 token not valid, 3 not the member's order, 4 the guide has offered no refund (313, 323,
	 * 413, 423), 1 taken (x19: the amount goes to the visitor, the rest to the guide) or refused
	 * (x14: the visitor may then ask again or ask the platform to judge).
	 */
	private Object visitorRefundOption(Request req) {
		String option = req.param("option");
		if (req.blank("orderNum") || !"accept".equals(option) && !"refuse".equals(option)) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = visitorsOrder(req, m);
		if (o == null) {
			return Reply.status(3);
		}
		String s = o.str("status");
		if (!Set.of("313", "323", "413", "423").contains(s)) {
			return Reply.status(4);
		}
		String base = s.substring(0, 2);
		if ("accept".equals(option)) {
			settle(o, o.dbl("moneyRefund"));
			o.put("status", base + "9");
		} else {
			o.put("status", base + "4");
		}
		return withOrder(o, m);
	}

	/**
	 * account, access_token, orderNum, reason, money (asked back), optional picIds (evidence) ->
	 * 2 a field missing or the money not within the order's, 88 token not valid, 3 not the
	 * member's order, 4 already being judged, 5 the guide has not refused (324, 412, 414),
	 * 6 a picture id that is not the member's, 1 asked (389 / 489).
	 */
	private Object applyJudgment(Request req) {
		if (req.blank("orderNum") || req.blank("reason") || req.blank("money")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = visitorsOrder(req, m);
		if (o == null) {
			return Reply.status(3);
		}
		double money = amount(req.param("money"));
		if (money <= 0 || money > o.dbl("money")) {
			return Reply.status(2);
		}
		String s = o.str("status");
		if (Set.of("389", "399", "489", "499").contains(s)) {
			return Reply.status(4);
		}
		if (!Set.of("324", "412", "414").contains(s)) {
			return Reply.status(5);
		}
		List<Integer> picIds = picIds(req.param("picIds"), m);
		if (picIds == null) {
			return Reply.status(6);
		}
		refunds(store).insert(new Rec().set("_orderId", o.get("orderId")).set("reason", req.param("reason").trim())
				.set("createDate", now()).set("_picIds", picIds).set("_money", money));
		o.put("status", s.charAt(0) + "89");
		return Reply.ok();
	}

	/**
	 * account, access_token, orderNum -> 2 no order number, 88 token not valid, 3 not the
	 * member's order, 4 not travelling (400), 1 finished (599): the guide is paid.
	 */
	private Object endTrip(Request req) {
		if (req.blank("orderNum")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = visitorsOrder(req, m);
		if (o == null) {
			return Reply.status(3);
		}
		if (!"400".equals(o.str("status"))) {
			return Reply.status(4);
		}
		settle(o, 0);
		o.put("status", "599");
		return withOrder(o, m);
	}

	/**
	 * account, access_token, orderNum, grade (1-5), comment -> 2 no comment or a grade out of
	 * range, 88 token not valid, 3 not the member's order, 4 the order is not over, 5 already
	 * commented, 1 the comment is on the guide's comment list.
	 */
	private Object comment(Request req) {
		int grade = req.intParam("grade", 0);
		if (req.blank("orderNum") || req.blank("comment") || grade < 1 || grade > 5) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = visitorsOrder(req, m);
		if (o == null) {
			return Reply.status(3);
		}
		if (!COMMENTABLE.contains(o.str("status"))) {
			return Reply.status(4);
		}
		if (!"0".equals(o.str("isComment"))) {
			return Reply.status(5);
		}
		GuideProfiles.guideComments(store).insert(new Rec().set("guideId", o.get("_guideId"))
				.set("memberId", m.get("memberId")).set("grade", grade)
				.set("comment", req.param("comment").trim()).set("createDate", now()));
		Rec g = store.guides().get(o.num("_guideId", 0));
		if (g != null) {
			g.put("commentCount", g.num("commentCount", 0) + 1);
		}
		o.put("isComment", "1");
		return Reply.ok();
	}

	/**
	 * account, access_token, option (accept / refuse), orderNum -> 2 a field missing or wrong,
	 * 88 token not valid, 3 not the guide's order, 4 not a new booking (200), 1 accepted (300)
	 * or refused (229: the visitor gets the money back).
	 */
	private Object guideOption(Request req) {
		String option = req.param("option");
		if (req.blank("orderNum") || !"accept".equals(option) && !"refuse".equals(option)) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = guidesOrder(req, m);
		if (o == null) {
			return Reply.status(3);
		}
		if (!"200".equals(o.str("status"))) {
			return Reply.status(4);
		}
		if ("accept".equals(option)) {
			o.put("status", "300");
		} else {
			refundToVisitor(o, paid(o));
			o.put("status", "229");
		}
		return withOrder(o, m);
	}

	/**
	 * account, access_token, option (accept / refuse), orderNum, money (the amount to give back,
	 * when accepting) -> 2 a field missing or wrong, 88 token not valid, 3 not the guide's order,
	 * 4 no refund asked (211, 311, 321, 411; one asked before the guide took the booking can only
	 * be agreed to), 5 the money is not within what was paid, 1 agreed (x13: the visitor answers;
	 * 219: refunded at once) or refused (x12).
	 */
	private Object guideRefundOption(Request req) {
		String option = req.param("option");
		boolean accept = "accept".equals(option);
		if (req.blank("orderNum") || !accept && !"refuse".equals(option) || accept && req.blank("money")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = guidesOrder(req, m);
		if (o == null) {
			return Reply.status(3);
		}
		String s = o.str("status");
		if (!Set.of("211", "311", "321", "411").contains(s) || !accept && "211".equals(s)) {
			return Reply.status(4);
		}
		if (!accept) {
			o.put("status", s.substring(0, 2) + "2");
			return withOrder(o, m);
		}
		double money;
		try {
			money = round(Double.parseDouble(req.param("money").trim()));
		} catch (NumberFormatException e) {
			return Reply.status(2);
		}
		if (money < 0 || money > paid(o)) {
			return Reply.status(5);
		}
		o.put("moneyRefund", money);
		if ("211".equals(s)) {
			settle(o, money);
			o.put("status", "219");
		} else {
			o.put("status", s.substring(0, 2) + "3");
		}
		return withOrder(o, m);
	}

	/**
	 * account, access_token, orderNum, meetYzm (the code the visitor tells) -> 2 a field missing,
	 * 3 unknown account, 88 token not valid, 4 no such order, 5 not the guide's order, 6 not an
	 * accepted booking (300), 7 wrong code, 1 travelling (400).
	 */
	private Object startTravel(Request req) {
		if (req.blank("account") || req.blank("orderNum") || req.blank("meetYzm")) {
			return Reply.status(2);
		}
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(3);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = order(req.param("orderNum"));
		if (o == null) {
			return Reply.status(4);
		}
		if (!isGuide(o, m)) {
			return Reply.status(5);
		}
		if (!"300".equals(o.str("status"))) {
			return Reply.status(6);
		}
		if (!req.param("meetYzm").trim().equals(o.str("meetYzm"))) {
			return Reply.status(7);
		}
		o.put("status", "400");
		o.put("meetDate", now());
		return withOrder(o, m);
	}

	/**
	 * account, access_token, orderNum -> 2 no order number, 88 token not valid, 3 no request on
	 * an order of the member, 1 "or": the latest request's reason, date and pictures.
	 */
	private Object refundOfOrder(Request req) {
		if (req.blank("orderNum")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec o = order(req.param("orderNum"));
		if (o == null || !isVisitor(o, m) && !isGuide(o, m)) {
			return Reply.status(3);
		}
		int orderId = o.num("orderId", 0);
		List<Rec> asked = refunds(store).where(r -> r.num("_orderId", 0) == orderId);
		if (asked.isEmpty()) {
			return Reply.status(3);
		}
		Rec r = asked.get(asked.size() - 1);
		List<Rec> pics = new ArrayList<>();
		for (Object id : (List<?>) r.get("_picIds")) {
			Rec p = store.pics().get((Integer) id);
			if (p != null) {
				pics.add(new Rec().set("picId", p.get("picId")).set("url", p.get("url")));
			}
		}
		return Reply.ok().with("or", new Rec().set("reason", r.get("reason")).set("createDate", r.get("createDate"))
				.set("pics", pics));
	}

	/** The order as the member sees it: names and pictures of both sides; the meeting code only for the visitor. */
	private Rec view(Rec o, Rec viewer) {
		Rec v = Views.plain(o);
		Rec visitor = store.members().get(o.num("memberId", 0));
		Rec guide = store.members().get(o.num("guideMemberId", 0));
		if (visitor != null) {
			v.put("memberAccount", visitor.get("account"));
			v.put("memberNickName", visitor.get("nickName"));
			v.put("memberLogoPicPath", visitor.get("logoPicPath"));
		}
		if (guide != null) {
			v.put("guideMemberAccount", guide.get("account"));
			v.put("guideMemberPhone", guide.get("phone"));
			v.put("guideMemberNickName", guide.get("nickName"));
			v.put("guideLogoPicPath", guide.get("logoPicPath"));
		}
		if (!isVisitor(o, viewer)) {
			v.remove("meetYzm");
		}
		return v;
	}

	private Reply withOrder(Rec o, Rec viewer) {
		return Reply.ok().with("order", view(o, viewer));
	}

	/** The filter option, "" for all; null when it is not one of the codes. */
	private static String option(Request req) {
		String option = req.blank("option") ? "" : req.param("option").trim();
		if ("0".equals(option)) {
			return "";
		}
		return option.isEmpty() || Set.of("1", "2", "3", "4").contains(option) ? option : null;
	}

	private static boolean uncommented(Rec o) {
		return COMMENTABLE.contains(o.str("status")) && "0".equals(o.str("isComment"));
	}

	/** The status that follows s by the pairs (from, to, from, to...), or null. */
	private static String next(String s, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i].equals(s)) {
				return pairs[i + 1];
			}
		}
		return null;
	}

	private Rec order(String orderNum) {
		String num = orderNum == null ? "" : orderNum.trim();
		return orders(store).first(o -> num.equals(o.str("orderNum")));
	}

	private Rec visitorsOrder(Request req, Rec m) {
		Rec o = order(req.param("orderNum"));
		return o != null && isVisitor(o, m) ? o : null;
	}

	private Rec guidesOrder(Request req, Rec m) {
		Rec o = order(req.param("orderNum"));
		return o != null && isGuide(o, m) ? o : null;
	}

	private static boolean isVisitor(Rec o, Rec m) {
		return m != null && o.num("memberId", 0) == m.num("memberId", 0);
	}

	private static boolean isGuide(Rec o, Rec m) {
		return m != null && o.num("guideMemberId", 0) == m.num("memberId", 0);
	}

	/** What the visitor has paid for the order. */
	private static double paid(Rec o) {
		return round(o.dbl("moneyWallet") + o.dbl("moneyAlipay"));
	}

	/** Closes the money of an order: the refund to the visitor, the rest of what was paid to the guide. */
	private void settle(Rec o, double refund) {
		refundToVisitor(o, refund);
		double rest = round(paid(o) - refund);
		Rec guide = store.members().get(o.num("guideMemberId", 0));
		if (guide != null && rest > 0) {
			Wallet.credit(guide, rest);
			Wallet.ledger(store, guide, Wallet.TAKE_ORDER, rest, true);
		}
	}

	private void refundToVisitor(Rec o, double money) {
		Rec visitor = store.members().get(o.num("memberId", 0));
		if (visitor != null && money > 0) {
			Wallet.credit(visitor, money);
			Wallet.ledger(store, visitor, Wallet.REFUND, money, true);
		}
	}

	/** The ids of the member's pictures, comma-joined; an empty list for none; null when one is not the member's. */
	private List<Integer> picIds(String text, Rec m) {
		List<Integer> ids = new ArrayList<>();
		if (text == null || text.trim().isEmpty()) {
			return ids;
		}
		for (String id : text.split(",")) {
			Rec p = id.trim().matches("\\d+") ? store.pics().get(Integer.parseInt(id.trim())) : null;
			if (p == null || p.num("_memberId", 0) != m.num("memberId", 0)) {
				return null;
			}
			ids.add(p.num("picId", 0));
		}
		return ids;
	}

	private static String text(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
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
