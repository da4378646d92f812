/*
 * Extends Response with two separate lists, BankCard and AlipayNo, each with its own setter.
 * Either list stays null if its setter is never called, so a reader should check each one before
 * iterating.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.AlipayNo;
import com.lx.app.model.BankCard;

/**
 * The bound bank cards and Alipay accounts.
 */
public class Response_BankCardAlipayNo_List extends Response {
	private List<BankCard> bankCards;
	private List<AlipayNo> alipayNos;

	public List<BankCard> getBankCards() {
		return bankCards;
	}

	public void setBankCards(List<BankCard> bankCards) {
		this.bankCards = bankCards;
	}

	public List<AlipayNo> getAlipayNos() {
		return alipayNos;
	}

	public void setAlipayNos(List<AlipayNo> alipayNos) {
		this.alipayNos = alipayNos;
	}
}
