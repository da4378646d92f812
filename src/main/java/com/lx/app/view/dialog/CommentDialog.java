/*
 * Shows a dialog with a comment text field and one submit button. The button dismisses the dialog,
 * then calls the listener registered through setPositiveButton. getComment reads the field, which
 * exists only after onCreate has run.
 */
package com.lx.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lx.app.R;

public class CommentDialog extends Dialog {

    private CharSequence mPositiveButtonText;

    private View mView;

    private Context context;

    /**
     * Assigned in initView, so getComment throws a NullPointerException if called before the
     * dialog is first shown.
     */
    private TextView commentTxt;

    private DialogInterface.OnClickListener mPositiveButtonListener;

    public CommentDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment, null);
        setContentView(mView);
        initView();
    }

    public void initView() {
        commentTxt = ((TextView) mView.findViewById(R.id.comment_txt));
        Button positiveButton = (Button) mView.findViewById(R.id.comment_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The view survives dismissal, so the listener can still call getComment.
                dismiss();
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(CommentDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    /**
     * Only the listener is stored; the button label comes from the layout.
     */
    public CommentDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveButtonListener = listener;
        return this;
    }

    public String getComment() {
        return commentTxt.getText().toString();
    }

}
