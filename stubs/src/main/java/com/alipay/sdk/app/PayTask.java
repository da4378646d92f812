// Stand-in for the Alipay payment SDK. This is billing: it takes no money and always answers UNPAID
// (resultStatus 6001, the user cancelled). Local, no network; only the members the app calls, and
// one test hook: getLastOrderInfo, the last order it was handed.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer to every payment: the user cancelled, nothing was paid. */
	public static final String UNPAID_RESULT = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real SDK, so call it off the main thread. */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		return UNPAID_RESULT;
	}

	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
