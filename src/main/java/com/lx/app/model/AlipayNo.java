package com.lx.app.model;

import java.io.Serializable;

/**
 * A bound Alipay account of the wallet.
 */
public class AlipayNo implements Serializable {
	private Integer alipayNoId; // id
	private String  no;         // account number
	private String  isDefault;  // "1" = default account

	public Integer getAlipayNoId() {
		return alipayNoId;
	}

	public void setAlipayNoId(Integer alipayNoId) {
		this.alipayNoId = alipayNoId;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
