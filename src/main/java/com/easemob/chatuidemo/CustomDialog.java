/*
 * Shows a fixed-width dialog with a list of strings and an optional title, and reports the index
 * of the tapped row to a listener. The constructors only store their arguments. The layout, width
 * and list are built in onCreate when the dialog is first shown, and a tap dismisses the dialog
 * before the listener is called.
 */
package com.easemob.chatuidemo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class CustomDialog extends AlertDialog {

    private Context mContext;
    private List<String> mStringList;
    private OnItemClickListener mListener;
    private View mView;
    private String mTitle;

    public CustomDialog(Context context, List<String> stringList,
                        OnItemClickListener listener) {
        super(context);
        mContext = context;
        mStringList = stringList;
        mListener = listener;
    }

    public CustomDialog(Context context, String[] stringList,
                        OnItemClickListener listener) {
        super(context);
        mContext = context;
        // Arrays.asList wraps the caller's array without copying it, so the list is fixed-size and
        // reflects later changes to that array.
        mStringList = Arrays.asList(stringList);
        mListener = listener;
    }

    /**
     * The title is applied only when it is non-empty; the other constructors leave it null, which
     * keeps the layout's own title text.
     */
    public CustomDialog(Context context, String title, String[] stringList,
                        OnItemClickListener listener) {
        super(context);
        mContext = context;
        mStringList = Arrays.asList(stringList);
        mListener = listener;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_common, null);

        setContentView(mView);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置显示宽度
        float density = getContext().getResources().getDisplayMetrics().density;
        // The width is 250 density-independent pixels converted to pixels, so density 2.0 gives
        // 500 px. The height keeps the window's existing value.
        int windowWidth = (int) (250 * density);
        params.width = windowWidth;
        window.setAttributes(params);
        //设置标题文字
        TextView title = (TextView) mView.findViewById(R.id.title);
        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        }
        //显示列表
        ListView listView = (ListView) mView
                .findViewById(R.id.listView1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.area_selector_item, R.id.textView1, mStringList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs; with a null listener, a tap
                // only closes the dialog.
                CustomDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
    }

    //item click listener
    public interface OnItemClickListener {
        /**
         * position is the zero-based index of the tapped string in the list given to the
         * constructor.
         */
        void onItemClick(int position);
    }
}
