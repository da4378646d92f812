/*
 * Builds an input dialog with a title, an optional message line, an edit field and up to two
 * buttons, all set through chained setters before the dialog is shown. onCreate inflates the
 * layout, and initView applies the stored texts, listeners and optional body view, so the setters
 * must run before the first show. getYzm returns the typed text. A positive-button listener can
 * read it while the dialog is still open, because that button does not close the dialog.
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
import android.widget.EditText;
import android.widget.TextView;

import com.lx.app.R;

public class ImportDialog extends Dialog {
    private View mView;

    public EditText messageTxt;
    private CharSequence mTitle;
    private CharSequence mMsg;
    public String mMessage;
    //確認
    private DialogInterface.OnClickListener mPositiveButtonListener;
    //　取消
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;

    private View mContentView;


    public ImportDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request comes before setContentView, after which the window would reject
        // it. The zero-colour drawable makes the window background transparent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_import,
                null);
        setContentView(mView);
        initView();
    }

    public void initView() {

        TextView titleTxt = (TextView) mView.findViewById(R.id.title);
        titleTxt.setText(mTitle);

        TextView msg = (TextView) mView.findViewById(R.id.message_txt);
        // An empty or missing message hides the line entirely rather than leaving a blank gap.
        if (!TextUtils.isEmpty(mMsg)) {
            msg.setVisibility(View.VISIBLE);
            msg.setText(mMsg);
        } else {
            msg.setVisibility(View.GONE);
        }


        messageTxt = (EditText) mView.findViewById(R.id.message);
        Button positiveBtn = (Button) mView.findViewById(R.id.positiveButton);
        Button negativeBtn = (Button) mView.findViewById(R.id.negativeButton);

        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText(mPositiveButtonText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the negative button, this one does not dismiss. The listener decides
                    // whether to close, for example after checking the typed text.
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(ImportDialog.this,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        } else {
            // With only one button visible, the remaining one gets the single-button background so
            // the row still looks complete.
            positiveBtn.setVisibility(View.GONE);
            negativeBtn.setBackgroundResource(R.drawable.btn_single_selector);
        }

        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setText(mNegativeButtonText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling back; a null listener just closes the dialog.
                    dismiss();
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(ImportDialog.this,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        } else {
            positiveBtn.setBackgroundResource(R.drawable.btn_single_selector);
            negativeBtn.setVisibility(View.GONE);
        }

        if (mContentView != null) {
            ViewGroup contentLayout = (ViewGroup) mView.findViewById(R.id.content_layout);
            // A view passed to setView replaces all of content_layout's children from the layout.
            contentLayout.removeAllViews();
            contentLayout.addView(mContentView);
        }
    }

    public ImportDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public void setView(View view) {
        this.mContentView = view;
    }

    /**
     * Stores the optional line shown above the input; an empty string hides it.
     */
    public ImportDialog setMsg(String message) {
        this.mMsg = message;
        return this;
    }

    public ImportDialog setPositiveButton(CharSequence text,
                                          final DialogInterface.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
        return this;
    }

    public ImportDialog setNegativeButton(CharSequence text,
                                          final DialogInterface.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
        return this;
    }

    /**
     * Reads the edit field found in initView, so it works only after the dialog has been created;
     * before that, messageTxt is still null.
     */
    public String getYzm() {
        return messageTxt.getText().toString();
    }

}
