/*
 * Holds one bound bank card as a serializable bean with plain getters and setters and no logic.
 */
package com.lx.app.model;

import java.io.Serializable;

/**
 * A bound bank card of the wallet.
 */
public class BankCard implements Serializable {
	private Integer bankCardId; // id
	private String  bankName;   // bank name
	private String  no;         // card number
	/**
	 * A text flag rather than a boolean, so callers must compare it as a string, for example
	 * "1".equals(card.getIsDefault()), which is also false when the flag is null.
	 */
	private String  isDefault;  // "1" = default card

	public Integer getBankCardId() {
		return bankCardId;
	}

	public void setBankCardId(Integer bankCardId) {
		this.bankCardId = bankCardId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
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
