/*
 * Extends Response with a page of Order entries and an int pageCount. Until they are set, the list
 * is null and pageCount is 0.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.Order;

/**
 * A page of orders.
 */
public class ResponseOrderList extends Response {
	private List<Order> orders;
	private int         pageCount;

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
