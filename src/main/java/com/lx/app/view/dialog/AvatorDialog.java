/*
 * Shows a dialog offering two image-source choices, with default labels for taking a photo and for
 * picking from the album. The caller configures it through chainable setters before showing it.
 * Those values are applied once in onCreate, so setters called after the first show do not change
 * what is displayed. Each button dismisses the dialog, then calls its listener with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The window has a transparent background, 80% of the screen
 * width and a custom animation.
 */
package com.lx.app.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lx.app.R;

public class AvatorDialog extends AlertDialog {

    private CharSequence mTitle;

    private CharSequence mPositiveButtonText;

    private CharSequence mNegativeButtonText;

    private View mView;

    private DialogInterface.OnClickListener mPositiveButtonListener;

    private DialogInterface.OnClickListener mNegativeButtonListener;

    public AvatorDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background lets only the layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_image, null);
        setContentView(mView);
        initView();
    }

    public void initView() {
        TextView title = (TextView) mView.findViewById(R.id.title_text);
        // With no title set, mTitle is null and the TextView shows empty text.
        title.setText(mTitle);
        Button positiveButton = (Button) mView.findViewById(R.id.layout_photo);
        Button negativeButton = (Button) mView.findViewById(R.id.layout_choose);
        // A null or empty label falls back to the default text.
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            positiveButton.setText(mPositiveButtonText);
        } else {
            positiveButton.setText("拍 照");
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed first, then the optional listener runs.
                dismiss();
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(AvatorDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            negativeButton.setText(mNegativeButtonText);
        } else {
            negativeButton.setText("从手机相册选择");
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(AvatorDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Example: a 1080 px wide screen gives a dialog 864 px wide.
        lp.width = (int) (d.widthPixels * 4.0f / 5.0f); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_window_animation);
    }

    /**
     * This overload takes a String; a call with any other CharSequence goes to
     * AlertDialog.setTitle instead and never reaches mTitle.
     */
    public AvatorDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public AvatorDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
        return this;
    }

    public AvatorDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
        return this;
    }

}
