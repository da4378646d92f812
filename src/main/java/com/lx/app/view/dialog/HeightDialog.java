/*
 * Presents two wheels with the same height choices, a no-limit entry followed by 100 through 230,
 * and on confirm passes the two selected strings to the listener. onCreate fills the wheels, sizes
 * their text from the screen width and wires touches so that a tap outside the content closes the
 * dialog while taps inside do not. getStart and getEndAge read from wheels and arrays that exist
 * only after onCreate has run.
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

public class HeightDialog extends AlertDialog{
	
	private WheelView startWv;
	private WheelView endWv;
	private String[] startStrs;
	private String[] endStrs;
	private View mView;
	private OnClickLocationListener listener;
	private ArrayWheelAdapter<String> mEndAdapter;
	private Context context;
	private int gravity;
	
	public interface OnClickLocationListener{
		public void onClick(String start,String end);
	}
	
	public HeightDialog(Context context,OnClickLocationListener l) {
		super(context);
		this.context = context;
		this.listener = l;
	}
	
	public void setOnClickListener(OnClickLocationListener l){
		this.listener = l;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("tag", "onCreate");
		mView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_age_layout, null);
		
		View confirmBtn = mView.findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is called without a null check, so one must be set through the
				// constructor or setOnClickListener before confirming. The wheels can still be
				// read after dismiss.
				listener.onClick(getStart(), getEndAge());
			}
		});
		
		View allViews = mView.findViewById(R.id.allViews);
		allViews.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		
		
		
		View contentLayout = mView.findViewById(R.id.content);
		contentLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the touch here keeps it from reaching an enclosing view's dismiss
				// listener, so taps inside the picker keep the dialog open.
				return true;
			}
		});
				
		Window window = getWindow();
		window.setGravity(gravity);
		
		int fontSize = adjustFontSize();
		startStrs = getHeights();
		endStrs = getHeights();
		
		startWv = (WheelView)mView.findViewById(R.id.province);
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(startStrs,startStrs.length);
		startWv.setAdapter(wheelAdapter);
		startWv.setCyclic(false);
		startWv.setCurrentItem(0);
		startWv.TEXT_SIZE = fontSize;
		
		endWv = (WheelView)mView.findViewById(R.id.city);
		mEndAdapter = new ArrayWheelAdapter<String>(endStrs,endStrs.length);
		endWv.setAdapter(mEndAdapter);
		endWv.setCyclic(false);
		endWv.setCurrentItem(0);
		endWv.TEXT_SIZE = fontSize;
		
		setContentView(mView);
	}
	private String[] getHeights(){
		ArrayList<String> lists = new ArrayList<String>();
		lists.add("不限");
		// Index 0 is the no-limit entry and index i holds 99 + i. Index 1 is 100 and index 131 is
		// 230, so the list has 132 entries.
		for(int i=100;i<231;i++){
			lists.add(i +"");
		}
		String[] heights = new String[lists.size()];
		for(int i=0;i<heights.length;i++){
			heights[i] = lists.get(i);
		}
		return heights;
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * 根据屏幕宽度来指定选择器字体的大小(不同分辨率手机字体大小)
	 */
	public int adjustFontSize() {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Picks the first bracket that holds the width in pixels. For example, 720 px falls into
		// the 800 bracket and gives 40, while 1080 px gives 45.
		if(screenWidth<=240) { // 240X320 屏幕
			return 20;
		} else if(screenWidth<=320) { // 320X480 屏幕
			return 25;
		} else if(screenWidth<=480) { // 480X800 或 400X800 屏幕
			return 30;
		} else if(screenWidth<=540) { // 540X960 屏幕
			return 35;
		} else if(screenWidth<=800) { // 800X1280 屏幕
			return 40;
		} else { // 800X1280 以上屏幕
			return 45;
		}
	}
	
	public String getStart() {
		
		return startStrs[startWv.getCurrentItem()];
	}

	public String getEndAge() {
		return endStrs[endWv.getCurrentItem()];
	}
	
}
