/*
 * Generic adapter that serves count and items from the list given at construction and leaves row
 * creation to initView. Ids equal positions. The context argument is accepted but not stored.
 */
package com.lx.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：数据是构造时传入的列表，子类只需在initView中生成每一行。
 *
 * @param <T> 列表项的类型
 */
public abstract class MyBaseAdpater<T> extends BaseAdapter {

	private List<T> list;

	public MyBaseAdpater(Context context, List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// parent is not passed on, so subclasses only see the position and the recycled row.
		return initView(position, convertView);
	}

	/**
	 * 生成第position行，convertView为可复用的行，可能为null
	 */
	public abstract View initView(int position, View convertView);
}
