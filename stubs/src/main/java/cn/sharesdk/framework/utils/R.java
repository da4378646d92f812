// Stand-in for ShareSDK's resource/path helper (cn.sharesdk.framework.utils.R): only getCachePath.
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {

	/**
	 * The ShareSDK cache folder under the app's cache dir (or its sub-folder), created when
	 * missing; the path ends with a separator so a file name can be appended.
	 */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), "ShareSDK");
		if (category != null) {
			dir = new File(dir, category);
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
