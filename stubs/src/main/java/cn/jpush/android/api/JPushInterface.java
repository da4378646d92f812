// Stand-in for the JPush push SDK: local, no network, nothing is pushed; only the members this app
// calls. setAlias answers at once with success (code 0).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}
}
