/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * Members and accounts: login, registration (user by e-mail; guide by phone with an SMS code),
 * the member's own data and its updates.
 */
package com.lx.stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.regex.Pattern;

public class Members implements Area {

	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	/** UPDATE_INFO parameters stored as they come on the member. */
	private static final String[] MEMBER_TEXT = {"nickName", "surname", "sex", "agegroup", "industry",
			"interest", "signature", "myStyles", "dicProfession", "dicBodilyForm", "dicEducation", "phone"};
	/** UPDATE_INFO parameters stored as they come on the member's guide profile. */
	private static final String[] GUIDE_TEXT = {"name", "remark", "idcard", "scenicSpots", "cityInMyEye",
			"areaCode", "serviceDate"};

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appMemberAction!login.do", this::login); // LoginView
		server.route("/lx/appMemberAction!register.do", this::commonRegister); // COMMON_REGISTER
		server.route("/lx/appMemberAction!registerSendYzm.do", this::sendCode); // GUIDE_REGISTER_GET_CODE
		server.route("/lx/appMemberAction!phoneRegister.do", this::guideRegister); // GUIDE_REGISTER
		server.route("/lx/appMemberAction!memberInfo.do", this::userInfo); // GET_USERINFO
		server.route("/lx/appMemberAction!updateInfo.do", this::updateInfo); // UPDATE_INFO
	}

	/** account, password (MD5) -> 2 blank, 3 unknown account or wrong password, 1 token and member. */
	private Object login(Request req) {
		if (req.blank("account") || req.blank("password")) {
			return Reply.status(2);
		}
		Rec m = store.memberByAccount(req.param("account").trim());
		if (m == null || !req.param("password").equalsIgnoreCase(m.str("_password"))) {
			return Reply.status(3);
		}
		return signedIn(m);
	}

	/** account (e-mail), password -> 2 blank, 3 account taken, 1 token and the new member. */
	private Object commonRegister(Request req) {
		if (req.blank("account") || req.blank("password")) {
			return Reply.status(2);
		}
		String account = req.param("account").trim();
		if (store.memberByAccount(account) != null) {
			return Reply.status(3);
		}
		return signedIn(newMember(account, req.param("password")));
	}

	/** phone -> 2 blank or not a mobile number, 3 already registered, 1 a new code is "sent". */
	private Object sendCode(Request req) {
		String phone = req.blank("phone") ? "" : req.param("phone").trim();
		if (!PHONE.matcher(phone).matches()) {
			return Reply.status(2);
		}
		if (store.memberByAccount(phone) != null) {
			return Reply.status(3);
		}
		store.newCode(phone);
		return Reply.ok();
	}

	/**
	 * account (phone), password, yzm (the code sent to that phone), nickName -> 2 a field
	 * missing, 3 already registered, 4 wrong code, 1 token and the new member, who gets an
	 * uncertified guide profile.
	 */
	private Object guideRegister(Request req) {
		if (req.blank("account") || req.blank("password") || req.blank("yzm") || req.blank("nickName")) {
			return Reply.status(2);
		}
		String phone = req.param("account").trim();
		if (store.memberByAccount(phone) != null) {
			return Reply.status(3);
		}
		if (!req.param("yzm").trim().equals(store.codeFor(phone))) {
			return Reply.status(4);
		}
		Rec m = newMember(phone, req.param("password"));
		m.set("phone", phone).set("nickName", req.param("nickName").trim());
		newGuide(m);
		return signedIn(m);
	}

	/** account, access_token -> 2 unknown account, 88 token not valid, 1 the member. */
	private Object userInfo(Request req) {
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		return Reply.ok().with("access_token", req.param("access_token")).with("member", Views.member(store, m));
	}

	/**
	 * account, access_token and the fields to change (member fields, guide profile fields, a
	 * "logoPic" head picture or a "pics" personal picture upload) -> -3 no account, 88 token not
	 * valid, 2 a value that cannot be stored, 1 the updated member.
	 */
	private Object updateInfo(Request req) {
		if (req.blank("account")) {
			return Reply.status(-3);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Rec memberChanges = new Rec();
		Rec guideChanges = new Rec();
		for (String f : MEMBER_TEXT) {
			if (req.param(f) != null) {
				memberChanges.put(f, req.param(f));
			}
		}
		for (String f : GUIDE_TEXT) {
			if (req.param(f) != null) {
				guideChanges.put(f, req.param(f));
			}
		}
		try {
			if (!req.blank("height")) {
				memberChanges.put("height", Integer.parseInt(req.param("height").trim()));
			}
			if (!req.blank("price")) {
				guideChanges.put("price", Double.parseDouble(req.param("price").trim()));
			}
		} catch (NumberFormatException e) {
			return Reply.status(2);
		}
		if (!req.blank("birthDay")) {
			try {
				LocalDate.parse(req.param("birthDay").trim());
			} catch (DateTimeParseException e) {
				return Reply.status(2);
			}
			memberChanges.put("birthDay", req.param("birthDay").trim());
		}
		for (String[] idAndPath : new String[][] {{"idcardPicId", "idcardPicPath"}, {"idcardPicId2", "idcardPicPath2"}}) {
			// AttestationGuideActivity sends 0 for the photo not uploaded yet
			if (!req.blank(idAndPath[0]) && !"0".equals(req.param(idAndPath[0]).trim())) {
				Rec pic = store.pics().get(req.intParam(idAndPath[0], 0));
				if (pic == null || pic.num("_memberId", 0) != m.num("memberId", 0)) {
					return Reply.status(2);
				}
				guideChanges.put(idAndPath[1], pic.str("url"));
			}
		}
		if (guideChanges.containsKey("scenicSpots")) {
			String spots = spotsWithNames(guideChanges.str("scenicSpots"));
			if (spots == null) {
				return Reply.status(2);
			}
			guideChanges.put("scenicSpots", spots);
		}
		m.putAll(memberChanges);
		if (!guideChanges.isEmpty()) {
			Rec g = store.guideOfMember(m.num("memberId", 0));
			(g == null ? newGuide(m) : g).putAll(guideChanges);
		}
		Request.Upload logo = req.files.get("logoPic");
		if (logo != null) {
			m.put("logoPicPath", addPic(m, logo, "2"));
		}
		Request.Upload pic = req.files.get("pics");
		if (pic != null) {
			addPic(m, pic, "3");
		}
		return Reply.ok().with("access_token", req.param("access_token")).with("member", Views.member(store, m));
	}

	/**
	 * The app sends the chosen scenic spots as ids ("3,2") and reads them as "id:name" pairs
	 * ("3:陈家祠,2:广州塔"); null when an id is not a scenic spot.
	 */
	private String spotsWithNames(String ids) {
		StringBuilder spots = new StringBuilder();
		for (String id : ids.split(",")) {
			String key = id.split(":")[0].trim();
			if (key.isEmpty()) {
				continue;
			}
			Rec spot = key.matches("\\d+") ? store.scenicspots().get(Integer.parseInt(key)) : null;
			if (spot == null) {
				return null;
			}
			spots.append(spots.length() == 0 ? "" : ",").append(key).append(':').append(spot.str("name"));
		}
		return spots.toString();
	}

	/** Stores the upload as one of the member's pictures of the type; returns its url. */
	private String addPic(Rec member, Request.Upload upload, String type) {
		String url = store.saveUpload(upload);
		store.pics().insert(new Rec().set("url", url).set("_memberId", member.get("memberId")).set("_type", type));
		return url;
	}

	private Rec newMember(String account, String passwordMd5) {
		return store.members().insert(new Rec()
				.set("account", account)
				.set("_password", passwordMd5.trim().toLowerCase())
				.set("moneyCanUse", 0.0).set("moneyIncoming", 0.0).set("moneyTotal", 0.0)
				.set("moneyTotalIn", 0.0).set("moneyTotalEnchashment", 0.0));
	}

	/** An empty, uncertified and unpublished guide profile for the member. */
	private Rec newGuide(Rec member) {
		return store.guides().insert(new Rec()
				.set("memberId", member.get("memberId"))
				.set("isCheckOK", "0").set("isReleaseService", "0").set("isHaveGuidIdCard", "0")
				.set("price", 0.0).set("commentCount", 0));
	}

	/** Status 1 with a new access token and the member. */
	private Reply signedIn(Rec m) {
		return Reply.ok().with("access_token", store.issueToken(m.num("memberId", 0))).with("member", Views.member(store, m));
	}
}
