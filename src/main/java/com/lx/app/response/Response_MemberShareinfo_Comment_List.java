/*
 * Extends Response with a page of MemberShareinfoComment entries and an int pageCount. Both are
 * plain stored values: the list is null and the count is 0 until they are set.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.MemberShareinfoComment;

/**
 * A page of comments on a post.
 */
public class Response_MemberShareinfo_Comment_List extends Response {
	private List<MemberShareinfoComment> comments;
	private int                          pageCount;

	public List<MemberShareinfoComment> getComments() {
		return comments;
	}

	public void setComments(List<MemberShareinfoComment> comments) {
		this.comments = comments;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
