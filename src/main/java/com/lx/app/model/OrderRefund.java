package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A refund request of an order.
 */
public class OrderRefund implements Serializable {
	private String    reason;     // reason
	private Date      createDate; // time of the request
	private List<Pic> pics;       // evidence pictures

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public List<Pic> getPics() {
		return pics;
	}

	public void setPics(List<Pic> pics) {
		this.pics = pics;
	}
}
