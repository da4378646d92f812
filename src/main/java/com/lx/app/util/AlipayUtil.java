package com.lx.app.util;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：拼出订单信息，用商户私钥签名（RSA，SHA1withRSA），在后台线程调用支付宝，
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
	/** 商户私钥，PKCS8 格式，为本项目生成 */
	private static final String RSA_PRIVATE = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAM0s4j9K7AoGhuLwKFiZCrUogXCTY5OfgCzmedEeIASA62XVt1lMKar5CO+1Z4mHjX2VhCWw9n6d7HdUqudm32pcY7GLRLZaq9dy0y4AJJCQ+vEs5BcjWF27+g0P5tcxny89Ggb0HNoTxTTEncI6CMsJ+ANRf5M2c1kZ7UbcZpufAgMBAAECgYAnCO2IdiQfKiu6fE9ov8EqQykRNnFg8h0MLdMqRm13/eELMFRgMF3TEesx09T9dOUl6e7IzviukTQeZeTX/pnthqD0apE8iJ2SEnmX9IToXO4nYJzb0xcMOlhwdviqohagAro6r1Db2i5FHRDcinSyj74mDeOk28kUCA7wLCEwmQJBAO1SYo4cl+QqAyEc1oWU1SphoMSRZf0Wp/ZB2QFwd228ME7IKxA2jAsYIEbRHcZKHdqiwWecblufdFz3ChW7MskCQQDdUs3K3xCjSOQYzh5wc8+wgKYvA5riQhf3s1ybx5hytYv6DHlGff1nqebfjS/V6ZZlWQTZ+JrU5TSdMyu+W2cnAkEA08coAa9McCR5hGwKl0v4aYiTgbZKb+5u1lduglVNjhRYe4UuwJocoK3X57omutNbDscclgxHguWpXmhpjHjv2QJAFXOBHrigFDNsaDsSGDQhXSoa8VOYH3XofMmVoEOoMvYFqyaqWnq7pOCC0AgPKtyJBympnrbJyvisMNBU3Q5e4QJAFtCvKgBPTFSyhlGNO9aTOdEabybQK/5IX9EA0/hn9GhI72smAUHdVLhhxCinbk40Ixp9XjIPslbMFSrtcNeVQw==";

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
		String orderInfo = getOrderInfo(outTradeNo, subject, body, totalFee, notifyUrl);
		final String payInfo;
		try {
			String sign = URLEncoder.encode(sign(orderInfo), "UTF-8");
			payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		} catch (Exception e) {
			// 私钥是写死的，签名失败只能是代码错误
			throw new IllegalStateException("订单签名失败", e);
		}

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

	/**
	 * 用商户私钥对内容做 SHA1withRSA 签名，返回 Base64
	 */
	private static String sign(String content) throws Exception {
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.NO_WRAP)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(privateKey);
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
