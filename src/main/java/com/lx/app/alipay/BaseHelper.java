/*
 * Static helper that shows a modal alert with an icon, title, message and a 确定 button; its null
 * listener means the button only closes the dialog.
 */
package com.lx.app.alipay;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 支付宝支付结果的提示框
 */
public class BaseHelper {

	/**
	 * 显示只有“确定”按钮的提示框
	 */
	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
