/*
 * Shows a sex picker that reports 1 for the sex_man view and 0 for the sex_woman view through
 * onClickSexListener. The cancel view and touches reaching allViews close the dialog. Picking a
 * sex does not dismiss the dialog, so closing it after a pick is left to the listener.
 */
package com.lx.app.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.lx.app.R;

public class SexDialog extends AlertDialog {
	private int gravity;
	private View mView;
	/**
	 * Called with no null check, so a listener must be set before a sex view is tapped.
	 */
	private onClickSexListener callBack;

	public interface onClickSexListener {
		public void onClick(int positionId);
	}

	public SexDialog(Context context, onClickSexListener Listener) {
		super(context);
		callBack = Listener;
	}

	public void setOnClickListener(onClickSexListener Listener) {
		callBack = Listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("tag", "onCreate");

		mView = ((LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.settings_sex_layout, null);

		mView.findViewById(R.id.sex_man).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callBack.onClick(1);
					}
				});

		mView.findViewById(R.id.sex_woman).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callBack.onClick(0);
					}
				});
		mView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// Dismisses the dialog and returns false, leaving the touch unconsumed.
		mView.findViewById(R.id.allViews).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});

		setContentView(mView);
		// content consumes every touch it receives, so a touch handled there is not passed up to
		// an enclosing view's listener, such as the one on allViews.
		mView.findViewById(R.id.content).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		Window w = this.getWindow();
		w.setGravity(gravity);
	}

	@Override
	public void show() {
		super.show();

	}

}
