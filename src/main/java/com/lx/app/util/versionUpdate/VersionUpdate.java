/*
 * Static helpers for automatic update checks. A once-a-day throttle is kept as a timestamp in
 * private preferences: shouldUpdate reads it and saveUpdateTime writes it. The one-argument
 * checkUpdate skips the check while the active network is mobile. UpdateHandler acts only when the
 * server's version code beats the installed one: without a Listener it opens a non-forced
 * UpdateDialog, otherwise it calls the listener's onSuccess.
 */
package com.lx.app.util.versionUpdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 版本更新
 * 
 */
public class VersionUpdate {

	private VersionUpdate() {

	}

	/**
	 * The same string names both the preferences file and the key inside it.
	 */
	public static final String CHECK_INTERVAL = "check_interval";

	/**
	 * 是否应该进行版本更新检测
	 * 
	 * @return true 应该检测 false 不应该检测
	 */
	public static boolean shouldUpdate(Context context) {
		SharedPreferences shared = context.getSharedPreferences(CHECK_INTERVAL,
				Context.MODE_PRIVATE);
		// A default of 0 makes the first call see far more than a day elapsed, so the check goes
		// ahead.
		long lastUpdateTime = shared.getLong(CHECK_INTERVAL, 0);
		// 一天请求一次
		final long oneDay = 1000 * 60 * 60 * 24;
		// Example: last check at 1,000,000 ms and now at 87,400,001 ms gives 86,400,001 >
		// 86,400,000, so true; exactly one day returns false.
		return System.currentTimeMillis() - lastUpdateTime > oneDay;
	}

	public static void saveUpdateTime(Context context) {
		SharedPreferences shared = context.getSharedPreferences(CHECK_INTERVAL,
				Context.MODE_PRIVATE);
		shared.edit().putLong(CHECK_INTERVAL, System.currentTimeMillis())
				.commit();
	}

	/**
	 * 检测版本更新，如果当前手机联网方式是移动网络，不进行检测。
	 * 
	 * @param context
	 */
	public static void checkUpdate(Context context) {
		// A missing active network counts as not mobile, so the check is still attempted when
		// offline.
		if (!isMobile(context)) {
			checkUpdate(context, null);
		}
	}

	/**
	 * 检测版本更新
	 * 
	 * @param context
	 * @param listener
	 */
	public static void checkUpdate(Context context, Listener listener) {

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("version", versionCode + "");
			HttpUtil.get(context, UpdateDialog.UPDATE_URL, null,
					new UpdateHandler(context, listener));

		} catch (final PackageManager.NameNotFoundException e) {
			// Only a failed package lookup is caught here; the request is then not sent.
			Log.e("tag", e.getMessage(), e);
		}
	}

	/**
	 * 检测当前联网方式是否为移动网络
	 * 
	 * @return boolean true：移动网络，false：其他网络或未联网
	 */
	private static boolean isMobile(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		// Only TYPE_MOBILE counts; Wi-Fi or any other type returns false.
		return activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static class UpdateHandler implements HttpResponseHandler {

		private Context mContext;
		private Listener mListener;

		public UpdateHandler(Context context, Listener listener) {
			this.mContext = context;
			this.mListener = listener;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			if (status == 1) {
				String data = json.optString("version");
				Version mVersion = JsonUtil.fromJson(data, Version.class);

				if (mVersion != null) {
					PackageInfo packageInfo = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0);
					int versionCode = packageInfo.versionCode;
					if (mVersion.getVersionCode() > versionCode) {
						// The one-argument checkUpdate passes null here, so it gets the dialog;
						// callers that give a listener get only onSuccess.
						if (mListener == null) {
							new UpdateDialog(mContext, mVersion.getRemark(),
									mVersion.getUrl(),
									mVersion.getVersionName(), false).show();
						} else {
							mListener.onSuccess();
						}
					}
				}
			}
			// Every successful reply is logged, whatever its status.
			Log.e("tag", " onSuccess content:" + content);
		}

		@Override
		public void onFailure(Throwable error) {
		}
	}

	public interface Listener {
		void onSuccess();

		void onFailure();
	}

}
