// Stand-in for the ShareSDK framework: local, shares nowhere; only the members this app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String appKey, boolean enableStatistics) {
	}
}
