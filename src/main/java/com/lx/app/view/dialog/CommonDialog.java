/*
 * Provides a general prompt dialog with a title, a message, an optional custom content view and up
 * to two buttons. Setters store values that initView applies once, when the dialog is created. A
 * button whose text is empty is hidden, and the remaining button gets the single-button
 * background. setAllButtonGone hides the whole button row. The window is transparent, 80% of the
 * screen width and animated.
 */
package com.lx.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lx.app.R;

@SuppressWarnings("deprecation")
public class CommonDialog extends Dialog {

    /**
     * These values are passed as "which"; they differ from DialogInterface.BUTTON_POSITIVE (-1)
     * and BUTTON_NEGATIVE (-2), so listeners must compare against these constants instead.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;

    private CharSequence mTitle;

    private CharSequence mMessage;

    private CharSequence mPositiveButtonText;

    private CharSequence mNegativeButtonText;

    private View mView;
    private LinearLayout mLinearOkAndCancel;

    private DialogInterface.OnClickListener mPositiveButtonListener;

    private DialogInterface.OnClickListener mNegativeButtonListener;

    private View mContentView;

    /**
     * Read only in initView, so it must be set before the first show.
     */
    private boolean isAllButtonGone;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom, null);
        setContentView(mView);
        initView();
    }

    protected void initView() {
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(mTitle);
        TextView message = (TextView) mView.findViewById(R.id.message);
        message.setText(mMessage);
        // Looked up through the dialog's window, which works because setContentView has already
        // run.
        mLinearOkAndCancel = (LinearLayout) this.findViewById(R.id.ll_ok_cacel);
        Button positiveButton = (Button) mView.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) mView.findViewById(R.id.negativeButton);
        // Example: with only the negative text set, the positive button is hidden and the negative
        // button gets the single-button background.
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(mPositiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(CommonDialog.this, BUTTON_POSITIVE);
                    }
                }
            });
        } else {
            // If both texts are empty, both buttons end up hidden.
            positiveButton.setVisibility(View.GONE);
            negativeButton.setBackgroundResource(R.drawable.btn_single_selector);
        }
        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(mNegativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(CommonDialog.this, BUTTON_NEGATIVE);
                    }
                }
            });
        } else {
            positiveButton.setBackgroundResource(R.drawable.btn_single_selector);
            negativeButton.setVisibility(View.GONE);
        }
        // A custom view replaces everything content_layout held.
        if (mContentView != null) {
            ViewGroup contentLayout = (ViewGroup) mView.findViewById(R.id.content_layout);
            contentLayout.removeAllViews();
            contentLayout.addView(mContentView);
        }

        // Hides the row regardless of the button texts.
        if(isAllButtonGone){
            mLinearOkAndCancel.setVisibility(View.GONE);
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Example: a 720 px wide screen gives a dialog 576 px wide.
        lp.width = (int) (d.widthPixels * 4.0f / 5.0f); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_window_animation);
    }

    public void setAllButtonGone(){
        isAllButtonGone = true;
    }

    /**
     * This String overload is chainable; a call with any other CharSequence goes to
     * Dialog.setTitle and never reaches mTitle.
     */
    public CommonDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommonDialog setMsg(CharSequence message) {
        mMessage = message;
        return this;
    }
    /**
     * 设置内容视图，替换content_layout中的内容
     * 
     * @param view
     *            要显示的view
     */
    public void setView(View view) {
        mContentView = view;
    }

    @Deprecated
    public void setMessage(CharSequence message) {
        // Sets the same field as setMsg, but returns nothing.
        mMessage = message;
    }

    public CommonDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
        return this;
    }

    public CommonDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
        return this;
    }

 
}
