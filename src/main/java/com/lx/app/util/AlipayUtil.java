package com.lx.app.util;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼出订单信息，在后台线程调用支付宝，
 * 再把支付宝返回的结果字符串发给调用方的 Handler（what 为 RQF_PAY，obj 为结果字符串，
 * 形如 resultStatus={9000};memo={...};result={...}）。结果要由调用方用 ResultChecker 验签。
 */
public class AlipayUtil {

	/** 支付结果消息的 what */
	public static final int RQF_PAY = 1;

	/** 合作者身份ID（项目占位账号） */
	private static final String PARTNER = "2088000000000000";
	/** 收款支付宝账号（项目占位账号） */
	private static final String SELLER = "pay@example.com";

	/**
	 * 发起支付
	 * 
	 * @param activity 发起支付的界面
	 * @param outTradeNo 商户订单号
	 * @param subject 商品名称
	 * @param body 商品描述
	 * @param totalFee 金额（元）
	 * @param notifyUrl 服务器异步通知地址
	 * @param handler 接收支付结果
	 */
	public static void pay(final Activity activity, String outTradeNo, String subject, String body,
			String totalFee, String notifyUrl, final Handler handler) {
		final String payInfo = getOrderInfo(outTradeNo, subject, body, totalFee, notifyUrl);

		new Thread() {
			@Override
			public void run() {
				// 调用支付宝（阻塞，直到支付结束）
				String result = new PayTask(activity).pay(payInfo);
				handler.sendMessage(handler.obtainMessage(RQF_PAY, result));
			}
		}.start();
	}

	/**
	 * 订单信息：key="value" 用 & 连接
	 */
	private static String getOrderInfo(String outTradeNo, String subject, String body,
			String totalFee, String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(totalFee).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}
}
