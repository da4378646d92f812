/*
 * Base for the app's screens. onCreate stores the activity as context for subclasses, and the
 * class adds a finish-on-click handler, a short toast helper and a check that exits on a second
 * back press.
 */
package com.lx.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

/**
 * 所有界面的基类
 *
 */
public class BaseActivity extends Activity {

	/** 当前界面，子类用它做Context */
	protected Context context;

	/** 上一次按返回键的时间 */
	private long exitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses may only read context after calling super.onCreate; before that it is null.
		context = this;
	}

	/**
	 * 标题栏返回按钮（布局里android:onClick="onBack"）：关闭当前界面
	 */
	public void onBack(View view) {
		finish();
	}

	/**
	 * 显示短时间的提示
	 */
	protected void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 标签页根界面的返回键：2秒内连按两次返回键退出程序，第一次只提示。其他按键照常处理。
	 */
	protected boolean exit(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An exitTime of 0 means there was no earlier press. For example, presses at event
			// times 10000 and 11500 are 1500 apart, so the second one finishes; a press at 12500
			// would only warn again and start a new window.
			if (exitTime == 0 || event.getEventTime() - exitTime > 2000) {
				Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = event.getEventTime();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
