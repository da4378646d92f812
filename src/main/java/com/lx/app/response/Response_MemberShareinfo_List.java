/*
 * Extends Response with a page of MemberShareinfo entries plus two ints, pageCount and totalCount.
 * Neither int is derived from the list, so each holds whatever its setter stored, or 0 if it was
 * never set.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.MemberShareinfo;

/**
 * A page of posts.
 */
public class Response_MemberShareinfo_List extends Response {
	private List<MemberShareinfo> shareinfos;
	private int                   pageCount;
	private int                   totalCount;

	public List<MemberShareinfo> getShareinfos() {
		return shareinfos;
	}

	public void setShareinfos(List<MemberShareinfo> shareinfos) {
		this.shareinfos = shareinfos;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
