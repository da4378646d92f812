/*
 * Extends Response with one Order. MyBusinessAdapter's handlers parse JSON into this type and read
 * both its status and its order.
 */
package com.lx.app.response;

import com.lx.app.model.Order;

/**
 * One order.
 */
public class ResponseOrder extends Response {
	private Order order;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}
}
