/*
 * A title-and-message dialog with an optional replacement body and one negative button. Callers
 * set the text, body view and button through the setters and then show the dialog. onCreate
 * inflates the layout once and initView copies those fields into the views, so setter calls made
 * after the first show do not change what is displayed.
 */
package com.lx.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lx.app.R;

public class HintDialog extends Dialog {

	private View mView;
	public static final int BUTTON_POSITIVE = 0; // Button position for
													// positive button
	public static final int BUTTON_NEGATIVE = 1; // Button position for
													// negative button

	private CharSequence mTitle;
	private CharSequence mMessage;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private DialogInterface.OnClickListener mNegativeButtonListener;
	private View mContentView;
	private LinearLayout mLinearOkAndCancel;
	private boolean isAllButtonGone;

	public HintDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set. The zero-colour
		// drawable makes the window background transparent, so only the layout's own shape shows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(getContext()).inflate(
						R.layout.dialog_hint,
						null);
		setContentView(mView);
		initView();
	}

	protected void initView() {
		TextView titleTxt = (TextView)mView.findViewById(R.id.title);
		titleTxt.setText(mTitle);
		
		TextView messageTxt = (TextView)mView.findViewById(R.id.message);
		messageTxt.setText(mMessage);
		
		mLinearOkAndCancel= (LinearLayout)findViewById(R.id.ll_ok_cacel);
		
		Button negativeBtn = (Button)mView.findViewById(R.id.negativeButton);

		// With no negative text, the button keeps the visibility and text from the layout and gets
		// no click handler.
		if (!TextUtils.isEmpty(mNegativeButtonText)) {
			negativeBtn.setVisibility(View.VISIBLE);
			negativeBtn.setText(mNegativeButtonText);
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					if (mNegativeButtonListener != null) {
						mNegativeButtonListener.onClick(HintDialog.this,
								BUTTON_NEGATIVE);
					}
				}
			});
		}

		if (mContentView != null) {
			ViewGroup contentLayout = (ViewGroup)mView.findViewById(R.id.content_layout);
			// Clears the layout's default body before adding the caller's view.
			contentLayout.removeAllViews();
			contentLayout.addView(mContentView);
		}
		// Hides the whole button row, including the negative button even when its text was set.
		if (isAllButtonGone) {
			mLinearOkAndCancel.setVisibility(View.GONE);
		}
	}

	public void setAllButtonGone(){
		isAllButtonGone=true;
	}
	public HintDialog setTitle(String title) {
		mTitle = title;
		return this;
	}

	public HintDialog setMsg(CharSequence message) {
		mMessage = message;
		return this;
	}

	public void setView(View view) {
		this.mContentView = view;
	}

	/**
	 * Has the same effect as setMsg but does not return the dialog for chaining.
	 */
	@Deprecated
	public void setMessage(CharSequence message) {
		this.mMessage = message;
	}

	

	public HintDialog setNegativeButton(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
		return this;
	}

	
}
