/*
 * Shows the OnekeyShare share screen with the app's logo attached as an image. The logo is written
 * to shareImage.jpg in the share cache each time a share is shown. The context is static and is
 * set only by the constructor, so the static showShare needs an instance to have been built first.
 */
package com.lx.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lx.app.R;

import java.io.File;
import java.io.FileOutputStream;

public class ShareSDKUtil {

	/**
	 * Shared by all instances; the most recently constructed instance's context is the one used.
	 */
	private static Context context;

	public static boolean IS_POPUP = false;

	private static final String FILE_NAME = "shareImage.jpg";

	public ShareSDKUtil(Context context) {
		ShareSDKUtil.context = context;
	}

	/**
	 * 显示一键分享界面
	 */
	public void showShare(String titleUrl, String text) {
        // The same titleUrl is used as the title link, the shared URL and the site URL.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("侣游--处处有惊喜！");
        // text是分享文本
        oks.setText(text);
        oks.setTitleUrl(titleUrl);
        oks.setUrl(titleUrl);
        oks.setSiteUrl(titleUrl);
        oks.setSite(context.getString(R.string.app_name));
        // 通知栏图标资源ID
        oks.showNotification(R.drawable.logo, context.getString(R.string.app_name));
        String imagePath = null;
        if (imagePath == null)
          imagePath = getImagePath(context, null);
        oks.setImagePath(imagePath);
        oks.setSilent(false);
        //启动分享GUI
        oks.setComment("");
        oks.show(context);
	}

	/**
	 * Returns the cache path plus FILE_NAME, after writing fakeBitmap, or the logo when it is
	 * null, as a PNG at quality 100. Any Throwable is printed and the path is still returned; it
	 * is null only if getCachePath itself failed.
	 */
	private static String getImagePath(Context context, Bitmap fakeBitmap) {
		String imagePath = null;
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(context, null);
			imagePath = cachePath + FILE_NAME;
			File file = new File(imagePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			Bitmap pic = fakeBitmap;
			if (fakeBitmap == null) {
				pic = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.logo);
			}
			FileOutputStream fos = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	/** 分享回调 */
	public static abstract class MyCallback {

		/**
		 * Subclasses must implement onSuccess; onError and onCancel do nothing unless overridden.
		 */
		public abstract void onSuccess();

		public void onError() {

		};

		public void onCancel() {

		};
	}

	/**
	 * silent is passed straight to OnekeyShare; a null platform leaves the platform choice to the
	 * user.
	 */
	public static void showShare(boolean silent, String platform,
			String content) {
		// 初始化ShareSDK应用
		ShareSDK.initSDK(context, null, true);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo,
				context.getString(R.string.app_name));

		oks.setText(content);
		oks.setSilent(silent);
		String imagePath = null;
		if (imagePath == null)
			imagePath = getImagePath(context, null);
		oks.setImagePath(imagePath);

		oks.setAddress("");
		oks.setSite(context.getString(R.string.app_name));
		oks.setTitle(context.getString(R.string.app_name));
		oks.setVenueName("LX");
		if (null != platform) {
			oks.setPlatform(platform);
		}

		oks.show(context);
	}
}
