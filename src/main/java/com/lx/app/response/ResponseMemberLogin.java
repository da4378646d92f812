package com.lx.app.response;

import com.lx.app.model.Member;

/**
 * A member, with the access token after login or registration.
 */
public class ResponseMemberLogin extends Response {
	private Member member;
	private String access_token;

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
