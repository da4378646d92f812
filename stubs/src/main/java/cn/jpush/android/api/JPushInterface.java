// Stand-in for the JPush push SDK: local, no network; only the members this app calls. setAlias
// answers at once with success (code 0). Nothing is pushed from outside: deliverMessage (a test
// hook) hands a custom message to the app as the push service does, a broadcast to its own package.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

	/** The action of the broadcast that brings a custom message to the app's receiver. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** The message's title. */
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	/** The message's text. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** The message's extra fields, as JSON text. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}

	/**
	 * Delivers a custom message to the app (the receiver its manifest registers for
	 * ACTION_MESSAGE_RECEIVED), as a push from the app's server would arrive.
	 */
	public static void deliverMessage(Context context, String title, String message, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}
}
