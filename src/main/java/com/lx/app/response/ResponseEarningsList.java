/*
 * Extends Response with one page of Earnings entries and an int pageCount. The count stays 0 and
 * the list null until their setters run.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.Earnings;

/**
 * A page of wallet earnings history.
 */
public class ResponseEarningsList extends Response {
	private List<Earnings> earningss;
	private int            pageCount;

	public List<Earnings> getEarningss() {
		return earningss;
	}

	public void setEarningss(List<Earnings> earningss) {
		this.earningss = earningss;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
