package com.lx.app.util;

import android.util.Log;

/**
 * The app's log: every message goes out under one tag, so the whole app's trace can be filtered at
 * once.
 */
public class MyLog {

	private static final String TAG = "lx";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
