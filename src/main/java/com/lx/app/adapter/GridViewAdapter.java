/*
 * Fills a grid of share targets. Each ShareLogo supplies a drawable resource id and a title, and
 * the adapter shows them in a gridview_item cell. Recycled cells keep their looked-up views in
 * their tag, and the last cell bound is left in the holder field.
 */
package com.lx.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.ShareLogo;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 视图布局转化类 */
	private LayoutInflater mInflater;
	/** 分享列表 */
	private List<ShareLogo> shareList;
	/** 组件容器 */
	private ViewHolder holder;

	public GridViewAdapter(Context context, List<ShareLogo> shareList) {
		this.context = context;
		// The list is kept by reference, so the grid reflects the caller's list when it is next
		// redrawn.
		this.shareList = shareList;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return shareList.size();
	}

	@Override
	public Object getItem(int postion) {
		return shareList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		// Only new cells are inflated and looked up; a recycled cell takes its holder from its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title_txt);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.logo_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShareLogo share = shareList.get(postion);
		// A null entry leaves the cell showing whatever a recycled view last held.
		if (share != null) {
			// getImageView returns a drawable resource id, which is resolved through the context's
			// resources.
			holder.imageView.setImageDrawable(context.getResources()
					.getDrawable(share.getImageView()));
			holder.title.setText(share.getTitle());
		}

		return convertView;
	}

	private class ViewHolder {
		/** 标题 */
		TextView title;
		/** logo图标 */
		ImageView imageView;
	}
}
