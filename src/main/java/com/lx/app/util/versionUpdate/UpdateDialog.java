/*
 * Shows an app update prompt in a dialog 300 dp wide, built from one inflated layout with
 * checking, latest-version and update panels. Without a download URL, onCreate calls the
 * version-check endpoint and compares the server's version code with the installed one to pick a
 * panel. With a URL, it shows the update panel at once. The update button sends the URL to either
 * a blocking download dialog (forced) or a background service, and in forced mode the cancel
 * button exits the app.
 */
package com.lx.app.util.versionUpdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.util.AppManager;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateDialog extends AlertDialog {

	/**
	 * VersionUpdate sends its own check to this same endpoint.
	 */
	public static final String UPDATE_URL = ActionURL.VERSION_CHECK;

	private Context mContext;

	private View mView;

	/**
	 * Set only by the five-argument constructor. It picks the download path and makes the dialog
	 * impossible to cancel.
	 */
	private boolean mForcedUpdate = false;
	private String mMessage;
	/**
	 * When null or empty, as with the one-argument constructor, onCreate runs the network check
	 * itself; otherwise the given update is shown directly.
	 */
	private String mAppURL;
	/**
	 * Heading label for the update panel; when empty, update falls back to the name in the version
	 * fetched by checkUpdate.
	 */
	private String versionName;

	/**
	 * Filled only by a status-1 reply in checkUpdate.
	 */
	private Version version;

	public UpdateDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            更新信息
	 * @param appURL
	 *            APP下载地址
	 * @param versionName
	 *            版本名称
	 * @param forcedUpdate
	 *            是否强制更新,TRUE强制更新，false一般更新
	 */
	public UpdateDialog(Context context, String message, String appURL,
			String versionName, boolean forcedUpdate) {
		super(context);
		mContext = context;
		mMessage = message;
		mAppURL = appURL;
		mForcedUpdate = forcedUpdate;
		this.versionName = versionName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept because checkUpdate and update later switch panels inside it.
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.update_check_dialog, null);
		setContentView(mView);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Converts dp to pixels, e.g. on a density 2.0 screen the width becomes 300 * 2 = 600 px.
		float density = getContext().getResources().getDisplayMetrics().density;
		params.width = (int) (300 * density);
		window.setAttributes(params);
		setCanceledOnTouchOutside(true);

		if (TextUtils.isEmpty(mAppURL)) {
			checkUpdate();
		} else {
			update(mMessage, mAppURL);
		}
	}

	/**
	 * Sends a GET with no parameters. A status-1 reply with a newer version code goes to update,
	 * and any other status-1 reply shows the latest-version panel. Status 99 and other statuses
	 * only toast and leave the dialog open, while parse errors and network failures toast and
	 * dismiss.
	 */
	private void checkUpdate() {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			HttpUtil.get(mContext, UPDATE_URL, params,
					new HttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							try {
								JSONObject json = new JSONObject(content);
								int status = json.optInt("status");
								if (status == 1) {
									String data = json.optString("version");
									version = JsonUtil.fromJson(data,
											Version.class);

									if (version != null) {
										Context context = getContext();

										PackageInfo packageInfo = context
												.getPackageManager()
												.getPackageInfo(
														context.getPackageName(),
														0);
										int versionCode = packageInfo.versionCode;
										// For example, server code 12 against installed 11 opens
										// the update panel; 11 against 11 shows the latest-version
										// panel.
										if (version.getVersionCode() > versionCode) {
											update(version.getRemark(),
													version.getUrl());
										} else {
											mView.findViewById(
													R.id.check_version_layout)
													.setVisibility(View.GONE);
											mView.findViewById(
													R.id.lastest_version_layout)
													.setVisibility(
															View.VISIBLE);
										}
									} else {
										mView.findViewById(
												R.id.check_version_layout)
												.setVisibility(View.GONE);
										mView.findViewById(
												R.id.lastest_version_layout)
												.setVisibility(View.VISIBLE);
									}
									// Stored for every status-1 reply, even when no newer version
									// exists, so VersionUpdate.shouldUpdate waits another day.
									VersionUpdate.saveUpdateTime(mContext);
								} else if (status == 99) {
									Toast.makeText(mContext,
											R.string.server_error,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(mContext, "版本更新失败",
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {

								e.printStackTrace();
								Toast.makeText(mContext, "版本更新失败",
										Toast.LENGTH_LONG).show();
								dismiss();
							}

						}

						@Override
						public void onFailure(Throwable error) {
							// Avoids a second toast when HttpUtil has already shown one for this
							// error.
							if (!HttpUtil.hasShowErrorToast(error)) {
								Toast.makeText(mContext, "网络请求异常，请稍后再试",
										Toast.LENGTH_LONG).show();
							}
							dismiss();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides both status panels and shows the update panel. The message and the heading are written
	 * only when the message is non-empty.
	 */
	protected void update(String message, final String appURL) {
		mView.findViewById(R.id.check_version_layout).setVisibility(View.GONE);
		mView.findViewById(R.id.lastest_version_layout)
				.setVisibility(View.GONE);
		mView.findViewById(R.id.update_message_dialog).setVisibility(
				View.VISIBLE);

		if (!TextUtils.isEmpty(message)) {
			((TextView) mView.findViewById(R.id.update_content))
					.setText(message);
			// With no name from the constructor, the name comes from the version fetched by
			// checkUpdate.
			if (TextUtils.isEmpty(versionName)) {
				((TextView) mView.findViewById(R.id.versionname_txt))
						.setText("侣游"
								+ version.getVersionName()

								+ "新特性:");
			} else {
				((TextView) mView.findViewById(R.id.versionname_txt))
						.setText("侣游" + versionName

								+ "新特性:");
			}
		}

		mView.findViewById(R.id.update_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						// The context is read before dismiss so it can still start the dialog or
						// service.
						final Context context = getContext();
						dismiss();
						if (mForcedUpdate) {
							// The URL is handed over through a static field, not through a
							// constructor argument or the Intent.
							DownloadDialog.mDownloadURL = appURL;
							DownloadDialog dialog = new DownloadDialog(context);
							// In forced mode the download dialog can't be closed by an outside
							// tap.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						} else {
							DownloadService.mDownloadURL = appURL;
							Intent service = new Intent(context,
									DownloadService.class);
							context.startService(service);
							Toast.makeText(context, "正在后台下载APP,可在通知栏查看下载进度",
									Toast.LENGTH_LONG).show();
						}
					}
				});

		Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
		// In forced mode, back key and outside taps are disabled, so the only way to close the
		// dialog is the relabelled cancel button, which also exits the app.
		if (mForcedUpdate) {
			cancelButton.setText("退出应用");
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mForcedUpdate) {
					AppManager.getAppManager().AppExit(mContext);
				}
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(String url);
	}
}
