/*
 * Extends Response with a page of Scenicspot entries in the field ss and an int pageCount. Until
 * they are set, the list is null and the count is 0.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.Scenicspot;

/**
 * A page of scenic spots.
 */
public class Response_Scenicspot_Search extends Response {
	private List<Scenicspot> ss;
	private int              pageCount;

	public List<Scenicspot> getSs() {
		return ss;
	}

	public void setSs(List<Scenicspot> ss) {
		this.ss = ss;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
