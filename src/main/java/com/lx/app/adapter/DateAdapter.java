/*
 * Shows a list of date strings, each row with a delete button. The adapter keeps the caller's list
 * by reference, so a delete removes that string from the caller's own list. It then redraws the
 * rows and asks the hosting OrderActivity's submitOrderView to recompute the price. The context
 * passed in must therefore be an OrderActivity, or the cast in the click handler throws
 * ClassCastException.
 */
package com.lx.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.user.order.activity.OrderActivity;

import java.util.List;

public class DateAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 时间列表 */
	private List<String> listStr;
	/** 布局转换器 */
	private LayoutInflater inflater;
	/** 组件容器 */
	private ViewHolder holder;
	
	/**
	 * Only the list reference is stored, so removals made here change the caller's list as well.
	 */
	public DateAdapter(Context context,List<String> listStr) {
		this.context=context;
		this.listStr=listStr;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		
		return listStr.size();
	}

	@Override
	public Object getItem(int postion) {
		return listStr.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The position doubles as the id, so after a delete every later row's id shifts down by
		// one.
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		// New rows are inflated and their child views looked up once; recycled rows carry that
		// lookup in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_date, null);
			holder.dateTxt = (TextView) convertView
					.findViewById(R.id.time_txt);
			holder.deleteBtn = (ImageView) convertView
					.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String dateStr = listStr.get(postion);
		// Null or empty entries skip binding, so the row keeps whatever text and listener it last
		// held.
		if (!TextUtils.isEmpty(dateStr)) {
			holder.dateTxt.setText(dateStr);
			// A fresh listener is attached on every bind so it captures the index this row has
			// now.
			holder.deleteBtn.setOnClickListener(new deleteDateOnClick(postion));
		}
		return convertView;
	}
	/** 删除时间并刷新订单价格 */
	private class deleteDateOnClick implements View.OnClickListener {
		int postion;
		public deleteDateOnClick(int postion) {
			this.postion=postion;
		}
		@Override
		public void onClick(View v) {
			// Removing shifts later entries down, e.g. deleting index 1 of three moves the old
			// index 2 to 1; the notify call that follows rebinds rows so listeners pick up the new
			// indexes.
			listStr.remove(postion);
			DateAdapter.this.notifyDataSetChanged();
			((OrderActivity)context).submitOrderView.refreshPrice();
		}
		
		
	}
	private class ViewHolder {
		/** 时间 */
		TextView dateTxt;
		/** 删除按钮 */
		ImageView deleteBtn;
	}
}
