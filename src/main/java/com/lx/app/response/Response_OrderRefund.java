package com.lx.app.response;

import com.lx.app.model.OrderRefund;

/**
 * The refund request of an order.
 */
public class Response_OrderRefund extends Response {
	private OrderRefund or;

	public OrderRefund getOr() {
		return or;
	}

	public void setOr(OrderRefund or) {
		this.or = or;
	}
}
