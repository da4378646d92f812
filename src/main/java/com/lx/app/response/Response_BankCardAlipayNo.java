package com.lx.app.response;

/**
 * Answer to binding or choosing a bank card or Alipay account (status only).
 */
public class Response_BankCardAlipayNo extends Response {
}
