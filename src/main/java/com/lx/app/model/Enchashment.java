/*
 * Describes one withdrawal request as a serializable bean with no behavior: amount, status code,
 * payout channel code, bank name and request time.
 */
package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A withdrawal request.
 */
public class Enchashment implements Serializable {
	/**
	 * A primitive double, so an unset amount reads as 0.0 rather than null, and binary floating
	 * point cannot hold values like 0.1 exactly.
	 */
	private double money;      // amount
	/**
	 * Compared as text; null or any value other than "2" counts as under review.
	 */
	private String status;     // "2" = transferred, else under review
	private String type;       // "1" = Alipay, else bank card
	private String bankName;   // bank name
	/**
	 * Date is mutable and the getter returns the stored instance, so changing it through the
	 * getter changes this record.
	 */
	private Date   createDate; // time of the request

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
