package com.lx.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

/**
 * Leaves the app: the forced-update dialogs call AppExit when the user declines the update.
 */
public class AppManager {

	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Closes every screen of the app: each of its tasks (Android's activity stacks) is finished and
	 * removed, and the calling activity too.
	 */
	public void AppExit(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.AppTask task : manager.getAppTasks()) {
			task.finishAndRemoveTask();
		}
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
