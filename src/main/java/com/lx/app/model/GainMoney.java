package com.lx.app.model;

import java.io.Serializable;

/**
 * A reward record; GainMoneyActivity fills it from rewardMoney, createTime and type.
 */
public class GainMoney implements Serializable {
	private int    money; // reward amount
	private String time;  // time of the reward
	private String type;  // "1" = share reward, else registration reward

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
