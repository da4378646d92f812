/*
 * Extends Response with one Recharge object, which stays null until setRecharge assigns it.
 */
package com.lx.app.response;

import com.lx.app.model.Recharge;

/**
 * A new recharge.
 */
public class ResponseRecharge extends Response {
	private Recharge recharge;

	public Recharge getRecharge() {
		return recharge;
	}

	public void setRecharge(Recharge recharge) {
		this.recharge = recharge;
	}
}
