package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One change of the wallet balance (earnings history).
 */
public class Earnings implements Serializable {
	private Date   finishDate; // time of the change
	private String type;       // key of Dictionary.earningsTypeMap
	private double money;      // amount
	private String isComing;   // "1" = money in (+), else out (-)

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getIsComing() {
		return isComing;
	}

	public void setIsComing(String isComing) {
		this.isComing = isComing;
	}
}
