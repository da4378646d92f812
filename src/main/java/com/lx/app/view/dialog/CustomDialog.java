/*
 * Shows a fixed-width list picker. The constructors store the strings, an optional title and a
 * callback, and onCreate builds the view when the dialog is first shown. Tapping a row closes the
 * dialog and then reports that row's index to the callback, so callers map the index back to their
 * own list.
 */
package com.lx.app.view.dialog;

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

import com.lx.app.R;

import java.util.Arrays;
import java.util.List;

public class CustomDialog extends AlertDialog{
	
	private Context mContext;
	private List<String> mStringList;
	private OnItemClickListener mListener;
	private View mView;
	private String mTitle;// 标题
	
	public CustomDialog(Context c,List<String> stringList,OnItemClickListener l) {
		super(c);
		mContext = c;
		mStringList = stringList;
		mListener = l;
	}
	
	public CustomDialog(Context c,String[] areas,OnItemClickListener l) {
		super(c);
		mContext = c;
		// Arrays.asList wraps the array without copying it, so later writes to the caller's array
		// show up in the rows.
		mStringList = Arrays.asList(areas);
		mListener = l;
	}
	
	// 带标题
	public CustomDialog(Context c,String title,String[] areas,OnItemClickListener l){
		super(c);
		mContext = c;
		mStringList = Arrays.asList(areas);
		mListener = l;
		mTitle = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_common,
						null);
		setContentView(mView);
		setCanceledOnTouchOutside(true);
		
		Window w = getWindow();
		WindowManager.LayoutParams attr = w.getAttributes();
		float density = getContext().getResources().getDisplayMetrics().density;
		// 宽度固定为250dp
		attr.width = (int)(250f * density);
		w.setAttributes(attr);
		
		TextView titleTxt = (TextView)mView.findViewById(R.id.title);
		// With no title set, the title view keeps whatever text the layout gives it.
		if(!TextUtils.isEmpty(mTitle)){
			titleTxt.setText(mTitle);
		}
		
		ListView listView = (ListView)mView.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.area_selector_item, R.id.textView1, mStringList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses before calling back, so the callback is free to open another dialog; a
				// null callback just closes this one.
				dismiss();
				if(mListener!=null){
					mListener.onItemClick(position);
				}
			}

		});
	}
	
	public interface OnItemClickListener{
		public void onItemClick(int which);
	}
}
