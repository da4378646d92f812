package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A wallet recharge (paid through Alipay).
 */
public class Recharge implements Serializable {
	private String rechargeNum;  // recharge number (the Alipay order number)
	private double money;        // amount
	private Date   createDate;   // time of creation
	private Date   rechargeDate; // time it was paid
	private String isRecharged;  // "1" = recharged, else under review

	public String getRechargeNum() {
		return rechargeNum;
	}

	public void setRechargeNum(String rechargeNum) {
		this.rechargeNum = rechargeNum;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getRechargeDate() {
		return rechargeDate;
	}

	public void setRechargeDate(Date rechargeDate) {
		this.rechargeDate = rechargeDate;
	}

	public String getIsRecharged() {
		return isRecharged;
	}

	public void setIsRecharged(String isRecharged) {
		this.isRecharged = isRecharged;
	}
}
