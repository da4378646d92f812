/*
 * Extends Response with a page of Recharge entries and an int pageCount. The list is held by
 * reference, and both keep their defaults (null and 0) until set.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.Recharge;

/**
 * A page of recharges.
 */
public class ResponseRechargeList extends Response {
	private List<Recharge> recharges;
	private int            pageCount;

	public List<Recharge> getRecharges() {
		return recharges;
	}

	public void setRecharges(List<Recharge> recharges) {
		this.recharges = recharges;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
