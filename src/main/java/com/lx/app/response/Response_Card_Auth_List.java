/*
 * Extends Response with a list of MemberCardAuth entries. The list is stored by reference and
 * stays null until setAuths assigns it.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.MemberCardAuth;

/**
 * A guide's certificate pictures.
 */
public class Response_Card_Auth_List extends Response {
	private List<MemberCardAuth> auths;

	public List<MemberCardAuth> getAuths() {
		return auths;
	}

	public void setAuths(List<MemberCardAuth> auths) {
		this.auths = auths;
	}
}
