package com.lx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayUtilTest {

	/** Public half of the merchant key AlipayUtil signs orders with. */
	private static final String MERCHANT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNLOI/SuwKBobi8ChYmQq1KIFwk2OTn4As5nnRHiAEgOtl1bdZTCmq+QjvtWeJh419lYQlsPZ+nex3VKrnZt9qXGOxi0S2WqvXctMuACSQkPrxLOQXI1hdu/oND+bXMZ8vPRoG9BzaE8U0xJ3COgjLCfgDUX+TNnNZGe1G3GabnwIDAQAB";

	private static final String NOTIFY_URL = "http://203.0.113.10:8080/lx/lxadmin/memberWalletAction!alipay_notify_url.do";

	@Test
	public void handsOverASignedOrderAndPostsTheUnpaidAnswerToTheHandler() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Object[] got = new Object[2];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
				got[1] = msg.obj;
			}
		};

		AlipayUtil.pay(activity, "R20150101", "充值", "暂无描述", "0.01", NOTIFY_URL, handler);
		for (int i = 0; i < 500 && got[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(1, got[0]);
		assertTrue((String) got[1], ((String) got[1]).startsWith("resultStatus={6001};memo="));

		String order = PayTask.getLastOrderInfo();
		assertTrue(order, order.contains("&out_trade_no=\"R20150101\"&subject=\"充值\"&body=\"暂无描述\"&total_fee=\"0.01\"&notify_url=\"" + NOTIFY_URL + "\""));
		int signStart = order.indexOf("&sign=\"");
		String sign = order.substring(signStart + 7, order.indexOf('"', signStart + 7));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(MERCHANT_PUBLIC_KEY, Base64.DEFAULT))));
		signature.update(order.substring(0, signStart).getBytes("UTF-8"));
		assertTrue(signature.verify(Base64.decode(URLDecoder.decode(sign, "UTF-8"), Base64.DEFAULT)));
	}
}
