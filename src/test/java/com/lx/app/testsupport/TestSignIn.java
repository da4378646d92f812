package com.lx.app.testsupport;

import com.easemob.chatuidemo.JsonUtil;
import com.google.gson.Gson;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.stubserver.Rec;
import com.lx.stubserver.Views;

/**
 * Puts a member of the stub server's store into the app as signed in (member and a fresh access
 * token, as a login leaves them), or signs the app out.
 */
public final class TestSignIn {

	private TestSignIn() {
	}

	/** Signs in the member with this account; returns the member as the app holds it. */
	public static Member as(StubServerRule server, String account) {
		Rec m = server.store().memberByAccount(account);
		String token = server.store().issueToken(m.num("memberId", 0));
		Member member = JsonUtil.fromJson(new Gson().toJson(Views.member(server.store(), m)), Member.class);
		MyApplication.getInstance().setMember(member);
		MyApplication.getInstance().setAccessToken(token);
		return member;
	}

	public static void out() {
		MyApplication.getInstance().setMember(null);
		MyApplication.getInstance().setAccessToken(null);
	}
}
