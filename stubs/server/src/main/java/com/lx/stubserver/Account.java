/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * The login password: finding a forgotten one by an SMS code sent to the member's phone, and
 * changing it while logged in. (Login and registration are in Members.)
 */
package com.lx.stubserver;

import java.util.regex.Pattern;

public class Account implements Area {

	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appMemberAction!findPasswordSendYzm.do", this::sendCode); // FINDT_LOGINE_PASSWORD
		server.route("/lx/appMemberAction!findPassword.do", this::findPassword); // UPDATE_LOGIN_PASSWORD
		server.route("/lx/appMemberAction!editPassword.do", this::editPassword); // EDIT_PASSWORD, EDIT_LOGIN_PASSWORD
	}

	/** The member whose phone this is, or null. */
	private Rec memberByPhone(String phone) {
		return store.members().first(m -> phone.equals(m.str("phone")));
	}

	/** phone -> 2 blank or not a mobile number, 3 no member has this phone, 1 a new code is "sent". */
	private Object sendCode(Request req) {
		String phone = req.blank("phone") ? "" : req.param("phone").trim();
		if (!PHONE.matcher(phone).matches()) {
			return Reply.status(2);
		}
		if (memberByPhone(phone) == null) {
			return Reply.status(3);
		}
		store.newCode(phone);
		return Reply.ok();
	}

	/**
	 * phone, yzm (the code sent to it), new_password (MD5) -> 3 phone blank, 2 code or password
	 * blank, 5 no member has this phone, 4 wrong code, 1 the member's password is replaced.
	 */
	private Object findPassword(Request req) {
		if (req.blank("phone")) {
			return Reply.status(3);
		}
		if (req.blank("yzm") || req.blank("new_password")) {
			return Reply.status(2);
		}
		String phone = req.param("phone").trim();
		Rec m = memberByPhone(phone);
		if (m == null) {
			return Reply.status(5);
		}
		if (!req.param("yzm").trim().equals(store.codeFor(phone))) {
			return Reply.status(4);
		}
		m.put("_password", req.param("new_password").trim().toLowerCase());
		return Reply.ok();
	}

	/**
	 * account, access_token, curr_password, new_password (MD5) -> 2 a field blank, 88 token not
	 * valid, 3 wrong current password, 1 the password is replaced; the reply carries the same
	 * token and the member.
	 */
	private Object editPassword(Request req) {
		if (req.blank("account") || req.blank("curr_password") || req.blank("new_password")) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (!req.param("curr_password").trim().equalsIgnoreCase(m.str("_password"))) {
			return Reply.status(3);
		}
		m.put("_password", req.param("new_password").trim().toLowerCase());
		return Reply.ok().with("access_token", req.param("access_token")).with("member", Views.member(store, m));
	}
}
