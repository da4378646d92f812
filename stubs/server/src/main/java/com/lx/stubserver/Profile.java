/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * A member's own profile: the personal pictures (list, delete), binding a phone with an SMS code,
 * the card authentications (student, guide or teacher card), the guide certification, the scenic
 * spots a guide can pick for the service, and publishing the service.
 */
package com.lx.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Profile implements Area {

	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	/** The card types a member can have authenticated (Dictionary.cardAuthTypeMap). */
	private static final List<String> CARD_TYPES = List.of("001", "002", "003");

	/** The personal pictures' type (Dictionary.picTypeMap). */
	private static final String SELF_PIC = "3";

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appMemberAction2!picList.do", this::pics); // OUR_PICS
		server.route("/lx/appMemberAction2!deletePic.do", this::deletePics); // DELETE_OUR_PIC
		server.route("/lx/appMemberAction!boundPhoneSendYzm.do", this::boundSendCode); // BOUND_SEND_YZM
		server.route("/lx/appMemberAction!boundPhone.do", this::bound); // GOTO_BOUND
		server.route("/lx/appMemberAction2!guide_card_auth_list.do", this::cardAuths); // GuideInfoView
		server.route("/lx/appMemberAction2!guide_apply_card_auth.do", this::applyCardAuth); // GuideInfoView
		server.route("/lx/appMemberAction2!guideServiceScenicspotList.do", this::serviceSpots); // UserinfoServiceRemarkActivity
		server.route("/lx/appMemberAction2!apply_authGuide.do", this::applyCertification); // AttestationGuideActivity
		server.route("/lx/appMemberAction2!release_service.do", this::releaseService); // PublishServiceActivity
	}

	/** Card authentication applications: "cardAuthId", "_memberId", "type", "picPath" (a picture's url). */
	private Table cardAuths() {
		return store.table("cardAuth", "cardAuthId");
	}

	/** account, access_token, pageNo, pageSize -> 88 token not valid, 1 the member's personal pictures, oldest first. */
	private Object pics(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		List<Rec> pics = new ArrayList<>();
		for (Rec p : selfPics(m)) {
			pics.add(Views.plain(p));
		}
		return Reply.ok().page("pics", pics, req);
	}

	/**
	 * account, access_token, picIds (ids joined by commas) -> 88 token not valid, 2 no id, or an id
	 * that is not one of the member's personal pictures (nothing is deleted then), 1 deleted.
	 */
	private Object deletePics(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (req.blank("picIds")) {
			return Reply.status(2);
		}
		List<Integer> ids = new ArrayList<>();
		for (String id : req.param("picIds").split(",")) {
			Rec p = id.trim().matches("\\d+") ? store.pics().get(Integer.parseInt(id.trim())) : null;
			if (p == null || !selfPics(m).contains(p)) {
				return Reply.status(2);
			}
			ids.add(p.num("picId", 0));
		}
		for (int id : ids) {
			store.pics().remove(id);
		}
		return Reply.ok();
	}

	private List<Rec> selfPics(Rec m) {
		int memberId = m.num("memberId", 0);
		return store.pics().where(p -> p.num("_memberId", 0) == memberId && SELF_PIC.equals(p.str("_type")));
	}

	/**
	 * account, access_token, phone -> 2 no account, 4 unknown account, 88 token not valid, 3 not a
	 * mobile number, 5 the member's phone already, 6 another member's phone, 1 a code is "sent".
	 */
	private Object boundSendCode(Request req) {
		if (req.blank("account")) {
			return Reply.status(2);
		}
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(4);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		String phone = req.blank("phone") ? "" : req.param("phone").trim();
		if (!PHONE.matcher(phone).matches()) {
			return Reply.status(3);
		}
		if (phone.equals(m.str("phone"))) {
			return Reply.status(5);
		}
		if (usedByOther(phone, m)) {
			return Reply.status(6);
		}
		store.newCode(phone);
		return Reply.ok();
	}

	/**
	 * account, access_token, phone, yzm (the code sent to that phone) -> 2 a field missing, 3
	 * unknown account, 88 token not valid, 4 another member's phone, 5 wrong code, 1 the phone is
	 * the member's.
	 */
	private Object bound(Request req) {
		if (req.blank("account") || req.blank("phone") || req.blank("yzm")) {
			return Reply.status(2);
		}
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(3);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		String phone = req.param("phone").trim();
		if (usedByOther(phone, m)) {
			return Reply.status(4);
		}
		if (!req.param("yzm").trim().equals(store.codeFor(phone))) {
			return Reply.status(5);
		}
		m.put("phone", phone);
		return Reply.ok();
	}

	/** True when another member has the phone as phone or as account. */
	private boolean usedByOther(String phone, Rec m) {
		return store.members().first(o -> o != m && (phone.equals(o.str("phone")) || phone.equals(o.str("account")))) != null;
	}

	/**
	 * account, access_token, isAuth ("1": the member's applications, the list the app asks for),
	 * pageNo, pageSize -> 88 token not valid, 2 another isAuth, 1 the applications (type, picPath).
	 */
	private Object cardAuths(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (!req.blank("isAuth") && !"1".equals(req.param("isAuth").trim())) {
			return Reply.status(2);
		}
		int memberId = m.num("memberId", 0);
		List<Rec> auths = new ArrayList<>();
		for (Rec a : cardAuths().where(a -> a.num("_memberId", 0) == memberId)) {
			auths.add(new Rec().set("type", a.get("type")).set("picPath", a.get("picPath")));
		}
		return Reply.ok().page("auths", auths, req);
	}

	/**
	 * account, access_token, type (card type), picId (an uploaded picture of the member) -> 88
	 * token not valid, 2 unknown type or picture, 1 applied; a new application for a type
	 * replaces the earlier one.
	 */
	private Object applyCardAuth(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		String type = req.blank("type") ? "" : req.param("type").trim();
		Rec pic = store.pics().get(req.intParam("picId", 0));
		if (!CARD_TYPES.contains(type) || pic == null || pic.num("_memberId", 0) != m.num("memberId", 0)) {
			return Reply.status(2);
		}
		int memberId = m.num("memberId", 0);
		Rec earlier = cardAuths().first(a -> a.num("_memberId", 0) == memberId && type.equals(a.str("type")));
		if (earlier != null) {
			cardAuths().remove(earlier.num("cardAuthId", 0));
		}
		cardAuths().insert(new Rec().set("_memberId", memberId).set("type", type).set("picPath", pic.get("url")));
		return Reply.ok();
	}

	/**
	 * account, areaCode (a city) -> 2 no area, 1 "ssmap": the area's scenic spots grouped by the
	 * city they are in.
	 */
	private Object serviceSpots(Request req) {
		if (req.blank("areaCode")) {
			return Reply.status(2);
		}
		String area = req.param("areaCode").trim();
		Map<String, List<Rec>> ssmap = new LinkedHashMap<>();
		for (Rec s : store.scenicspots().where(s -> s.str("_areaCode") != null && s.str("_areaCode").startsWith(area))) {
			ssmap.computeIfAbsent(s.str("_areaCode"), k -> new ArrayList<>()).add(Views.plain(s));
		}
		return Reply.ok().with("ssmap", ssmap);
	}

	/**
	 * account, access_token -> 88 token not valid; for the member's guide profile: 2 no real name
	 * (or no profile), 3 no ID card number, 31 no front ID card photo, 32 no photo with the card,
	 * 4 certified already; 1 the application is under review (isCheckOK "2"), with the guide.
	 */
	private Object applyCertification(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec g = store.guideOfMember(m.num("memberId", 0));
		if (g == null || blank(g, "name")) {
			return Reply.status(2);
		}
		if (blank(g, "idcard")) {
			return Reply.status(3);
		}
		if (blank(g, "idcardPicPath")) {
			return Reply.status(31);
		}
		if (blank(g, "idcardPicPath2")) {
			return Reply.status(32);
		}
		if ("1".equals(g.str("isCheckOK"))) {
			return Reply.status(4);
		}
		g.put("isCheckOK", "2");
		return Reply.ok().with("guide", Views.guide(store, g, null));
	}

	/**
	 * account, access_token -> 2 no account, 88 token not valid, 15 not a certified guide; then
	 * the first thing the service lacks: 3 head picture, 4 personal pictures, 5 signature, 6
	 * price, 7 service days, 8 service city, 9 styles, 10 scenic spots, 11 the city in my eyes,
	 * 12 real name, 13 sex, 14 ID card number, 141 / 142 the ID card photos; 1 published.
	 */
	private Object releaseService(Request req) {
		if (req.blank("account")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec g = store.guideOfMember(m.num("memberId", 0));
		if (g == null || !"1".equals(g.str("isCheckOK"))) {
			return Reply.status(15);
		}
		if (blank(m, "logoPicPath")) {
			return Reply.status(3);
		}
		if (selfPics(m).isEmpty()) {
			return Reply.status(4);
		}
		if (blank(m, "signature")) {
			return Reply.status(5);
		}
		if (g.dbl("price") <= 0) {
			return Reply.status(6);
		}
		String[][] needed = {{"serviceDate", "7"}, {"areaCode", "8"}, {"myStyles", "9"}, {"scenicSpots", "10"},
				{"cityInMyEye", "11"}, {"name", "12"}, {"sex", "13"}, {"idcard", "14"},
				{"idcardPicPath", "141"}, {"idcardPicPath2", "142"}};
		for (String[] field : needed) {
			Rec holder = "myStyles".equals(field[0]) || "sex".equals(field[0]) ? m : g;
			if (blank(holder, field[0])) {
				return Reply.status(Integer.parseInt(field[1]));
			}
		}
		g.put("isReleaseService", "1");
		return Reply.ok();
	}

	private static boolean blank(Rec r, String key) {
		String v = r.str(key);
		return v == null || v.trim().isEmpty();
	}
}
