/*
 * Parses the raw Alipay result string and checks its RSA signature. checkSign takes the status
 * from resultStatus={…} and the body from ;result={…}. It splits the body into the signed part
 * before &sign_type= and the quoted sign value, then checks them with verify. A body passes only
 * if its signature verifies, and a paid status also needs success="true" inside the signed part.
 */
package com.lx.app.alipay;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 验证支付宝返回的支付结果：resultStatus={状态};memo={说明};result={签名内容&sign_type="RSA"&sign="签名"}。
 * 签名内容是 result 中 &sign_type= 之前的部分，签名为其 SHA1withRSA 签名的 Base64，用支付宝公钥验证。
 */
public class ResultChecker {

	/** 结果里没有要验的内容（未支付：取消、失败等） */
	public static final int RESULT_INVALID_PARAM = 0;
	/** 验签失败 */
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	/** 验签成功 */
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private static final String SIGN_TYPE = "&sign_type=";
	private static final String SIGN = "&sign=\"";

	private String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	/**
	 * 验签。没有签名内容的结果只在不是支付成功（9000）时放过；支付成功必须带着
	 * 验证通过、且写明 success="true" 的签名内容。
	 * 
	 * @param publicKey 支付宝公钥（X509，Base64）
	 * @return RESULT_INVALID_PARAM、RESULT_CHECK_SIGN_FAILED 或 RESULT_CHECK_SIGN_SUCCEED
	 */
	public int checkSign(String publicKey) {
		boolean paid = "9000".equals(getResultStatus());
		String result = getResult();
		if (TextUtils.isEmpty(result)) {
			// A cancel with no body gives RESULT_INVALID_PARAM, while status 9000 with no body
			// gives RESULT_CHECK_SIGN_FAILED.
			return paid ? RESULT_CHECK_SIGN_FAILED : RESULT_INVALID_PARAM;
		}

		int signTypeStart = result.indexOf(SIGN_TYPE);
		int signStart = result.indexOf(SIGN);
		if (signTypeStart < 0 || signStart < 0) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		// Skips past &sign=" so signStart points at the first Base64 character; signEnd is the
		// closing quote.
		signStart += SIGN.length();
		int signEnd = result.indexOf('"', signStart);
		if (signEnd < 0) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		// For example, a="1"&success="true"&sign_type="RSA"&sign="XYZ" gives signContent
		// a="1"&success="true" and sign XYZ.
		String signContent = result.substring(0, signTypeStart);
		String sign = result.substring(signStart, signEnd);

		if (!verify(signContent, sign, publicKey)) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		// Checked only after the signature, and only within signContent, so the success flag has
		// to be inside the signed part.
		if (paid && !signContent.contains("success=\"true\"")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_CHECK_SIGN_SUCCEED;
	}

	/** resultStatus={...} 中的状态码 */
	private String getResultStatus() {
		String prefix = "resultStatus={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// The status runs to the first } after the prefix.
		int end = content.indexOf('}', start);
		return end < 0 ? null : content.substring(start, end);
	}

	/** ;result={...} 中的内容（到最后一个 }） */
	private String getResult() {
		String prefix = ";result={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// Uses the last } in the whole string, so braces inside the result body are kept.
		int end = content.lastIndexOf('}');
		return end < start ? null : content.substring(start, end);
	}

	private static boolean verify(String content, String sign, String publicKey) {
		try {
			// The public key is Base64 of an X.509 SubjectPublicKeyInfo.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			// The UTF-8 bytes must match the bytes that were signed, or the check fails.
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			// 公钥或签名不是合法的 Base64 / RSA 数据
			return false;
		}
	}
}
