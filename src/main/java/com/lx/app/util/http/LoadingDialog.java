/*
 * Dialog showing a spinner and one line of hint text. The constructor only stores the hint, and
 * onCreate applies it after the layout has been inflated.
 */
package com.lx.app.util.http;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lx.app.R;

/**
 * 加载中对话框：转圈和一行提示文字，如"正在登录"。点对话框外面不会关闭。
 *
 */
public class LoadingDialog extends Dialog {

	private String mHint;

	public LoadingDialog(Context context, String hint) {
		super(context);
		mHint = hint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set. The transparent
		// background means only the layout's own drawing shows, not the default dialog frame.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		TextView hintTxt = (TextView) findViewById(R.id.dialog_hint_text);
		hintTxt.setText(mHint);
	}
}
