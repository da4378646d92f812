// Stand-in for the Alipay payment SDK. This is billing: it takes no money and always answers UNPAID
// (resultStatus 6001, the user cancelled), unless a test's own call to setTestResult hands it
// another answer; no app code calls that setter. Local, no network; only the members the app calls.
// It keeps the last order it was handed (getLastOrderInfo).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer to every payment: the user cancelled, nothing was paid. */
	public static final String UNPAID_RESULT = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile String testResult;
	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real SDK, so call it off the main thread. */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		String result = testResult;
		return result != null ? result : UNPAID_RESULT;
	}

	/** For tests only: the answer to the following payments; null goes back to UNPAID_RESULT. */
	public static void setTestResult(String result) {
		testResult = result;
	}

	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
