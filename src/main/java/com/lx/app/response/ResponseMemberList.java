/*
 * Extends Response with a page of Member entries and an int pageCount. The list is kept by
 * reference, and pageCount is 0 until it is set.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.Member;

/**
 * A page of members.
 */
public class ResponseMemberList extends Response {
	private List<Member> members;
	private int          pageCount;

	public List<Member> getMembers() {
		return members;
	}

	public void setMembers(List<Member> members) {
		this.members = members;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
