/*
 * Shows a dialog with two independent, non-cyclic wheels for a start age and an end age. Each
 * wheel lists "no limit" followed by 18 to 99. The wheels are built in onCreate, so getStartAge
 * and getEndAge work only after the dialog has been shown. Confirm dismisses the dialog and passes
 * both selected strings to the listener. A touch outside the content area also dismisses the
 * dialog.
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
import com.lx.app.view.wheelview.ArrayWheelAdapter;
import com.lx.app.view.wheelview.WheelView;

import java.util.ArrayList;

public class AgeDialog extends AlertDialog {

    private Context context;

    private View mView;
    private int gravity;
    /**
     * The end wheel's adapter is kept as a field; the start wheel's adapter is local to onCreate.
     */
    private com.lx.app.view.wheelview.ArrayWheelAdapter<String> mEndAdapter;
    private String[] startAge, endAge;
    private WheelView startAgeWv, endAgeWv;

    /**
     * Confirm calls this without a null check, so a listener must be supplied.
     */
    private OnClickLocationListener listener;

    public AgeDialog(Context context, OnClickLocationListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public void setOnClickListener(OnClickLocationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("tag", "onCreate");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.dialog_age_layout, null);
        View confrimBtn = mView.findViewById(R.id.confirm);
        
        confrimBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onClick(getStartAge(), getEndAge());
            }
        });
        // 点击外部区域关闭对话框
        mView.findViewById(R.id.allViews).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	dismiss();
                return false;
            }
        });
        // 拦截内容区域的触摸，避免关闭对话框
        mView.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Window win = getWindow();
        win.setGravity(gravity);
        int textSize = adjustFontSize();
        // Two separate arrays with the same 83 entries: index 0 is "no limit", index 1 is "18" and
        // index 82 is "99".
        startAge = getAges();
        endAge = getAges();
        startAgeWv = (WheelView) mView.findViewById(R.id.province);
        ArrayWheelAdapter<String> startAdapter = new ArrayWheelAdapter<String>(startAge, startAge.length);
        startAgeWv.setAdapter(startAdapter);
        startAgeWv.setCyclic(false);
        startAgeWv.setCurrentItem(0);
        // Text size is set directly on each wheel from the screen-width table.
        startAgeWv.TEXT_SIZE = textSize;

        endAgeWv = (WheelView) mView.findViewById(R.id.city);
        mEndAdapter = new ArrayWheelAdapter<String>(endAge, endAge.length);
        endAgeWv.setAdapter(mEndAdapter);
        endAgeWv.setCyclic(false);
        endAgeWv.setCurrentItem(0);
        endAgeWv.TEXT_SIZE = textSize;

        setContentView(mView);
    }

    /**
     * Builds the list, then copies it into an array: "no limit" plus the 82 values from 18 to 99.
     */
    private String[] getAges() {
        ArrayList<String> mAges=new ArrayList<String>();
        mAges.add("不限");
        for (int i=18;i<100;i++){
            mAges.add(i+"");
        }
        String[] ages=new String[mAges.size()];
        for (int i=0;i<ages.length;i++){
            ages[i]=mAges.get(i);
        }
        return ages;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Upper bounds are inclusive: a 480 px wide screen gives 30, 720 gives 40 and 1080 gives 45.
     */
    public int adjustFontSize() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int founsize;
        if (width <= 240) {
            founsize = 20;
        } else if (width <= 320) {
            founsize = 25;
        } else if (width <= 480) {
            founsize = 30;
        } else if (width <= 540) {
            founsize = 35;
        } else if (width <= 800) {
            founsize = 40;
        } else {
            founsize = 45;
        }
        return founsize;
    }

    /**
     * Returns the label at the selected index, so callers receive strings, including the
     * non-numeric "no limit"; the two wheels do not constrain each other, so start can be later
     * than end.
     */
    public String getStartAge(){
        return startAge[startAgeWv.getCurrentItem()];
    }
    public String getEndAge(){
        return endAge[endAgeWv.getCurrentItem()];
    }
    public interface OnClickLocationListener {
        public void onClick(String start, String end);
    }
}
