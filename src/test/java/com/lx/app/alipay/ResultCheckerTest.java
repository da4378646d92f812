package com.lx.app.alipay;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCheckerTest {

	/** The public key the app's payment screens pass to checkSign. */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCV+tOHwxyFSYPlOebXdHWdTEdtaEML0dU1IWidHzfhSwotD+YdlpFDNA0DwOXWKp1auU5Dl7iPcSzyixi96CFKyl5fyRPWo2epl7IgHGHvfIT2SAal3zSfbXMr89AjyxBM9bB1qFrUlx79JqxEYksizpDSUZdAAQHGFPPY4hAcJQIDAQAB";
	/** Its private half, generated for the project and held only by tests (it signs as the payment service would). */
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAJX604fDHIVJg+U55td0dZ1MR21oQwvR1TUhaJ0fN+FLCi0P5h2WkUM0DQPA5dYqnVq5TkOXuI9xLPKLGL3oIUrKXl/JE9ajZ6mXsiAcYe98hPZIBqXfNJ9tcyvz0CPLEEz1sHWoWtSXHv0mrERiSyLOkNJRl0ABAcYU89jiEBwlAgMBAAECgYAH9sG0u8+P5E90pJZ1amG0cJB6ZsboocPIhnWfokC9Xda0fduiRpSAFQt734pUzP5+Csj1HeFW/JN+bZRqwSDDWxtSYULWObUj0AN6qF/QxZdjVnYj7/l6Jpg6Hbq7OKuCpNszKEA4aFT1HjU9a3E4dpTBPDnrm2IOEw3BE1tlIQJBAMA0ckLMQJtxUPeHHpOTFmm8pOSq1CkOQh7EW10Oo20ocBYgl5N/2w/UajzeE8ewaaknLVb6iEefkPDYuifsuZ8CQQDHwokkNDQBPbzhi1MNoNw053C8s+sn6/Ixq9HqjjtC7YEKF8+0F4rZSZWfevGVaGm2Y8Xc9GrUCdMSwfOvN1u7AkBPyrYQowjDP0S0reR0sWBhnw35XC3dqWyrpyqitDwGSf5WQUuL0U1ZAf7kq/EcOlFzBq+c5z8CNO0P/3kwr+bTAkEAhdVsFHl1Li+y0FmL92GCp184RPU147VMusKnDULlqV1+SsjRO5NaT2HhgMvZ94PQ74XBFtwahp1ecP7IyOeJ6QJAJKYumBmDgHnDpxa2HsMLTyvTSwBTDEffBi122t6P1GjCiNTwlwahV3m6jrnwUwPTaYbXQqnct+fmmUnmW/1Ung==";

	private static final String ORDER = "partner=\"2088000000000000\"&out_trade_no=\"R1\"&total_fee=\"0.01\"";

	private static String signedResult(String status, String content) throws Exception {
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
		signature.update(content.getBytes("UTF-8"));
		String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		return "resultStatus={" + status + "};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
	}

	private static int check(String result) {
		return new ResultChecker(result).checkSign(PUBLIC_KEY);
	}

	@Test
	public void acceptsACorrectlySignedPaymentAndRejectsATamperedOne() throws Exception {
		String paid = signedResult("9000", ORDER + "&success=\"true\"");
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_SUCCEED, check(paid));
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, check(paid.replace("0.01", "100.00")));
	}

	@Test
	public void aPaymentNeedsASignedSuccessWhileAnUnpaidAnswerPassesUnchecked() throws Exception {
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, check("resultStatus={9000};memo={};result={}"));
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, check("resultStatus={9000};memo={};result={" + ORDER + "&success=\"true\"}"));
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, check(signedResult("9000", ORDER + "&success=\"false\"")));
		assertEquals(ResultChecker.RESULT_INVALID_PARAM, check("resultStatus={6001};memo={用户取消};result={}"));
	}
}
