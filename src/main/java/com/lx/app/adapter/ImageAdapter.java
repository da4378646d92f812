/*
 * Grid or list of a guide's photos, where each item is a relative path string shown through
 * FinalBitmap after the server address. Rows are recycled with a ViewHolder kept in the tag. The
 * public constructor uses the default item layout, and the protected one lets a subclass pick
 * another layout.
 */
package com.lx.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lx.app.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 达人个人照片：每项一张缩略图，列表里是照片的相对路径。
 */
public class ImageAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 照片相对路径 */
	private List<String> paths;
	/** 布局转换器 */
	private LayoutInflater inflater;
	/** FinalBitmap */
	private FinalBitmap fb;

	/** 每项的布局 */
	private int layoutId;

	public ImageAdapter(Context context, List<String> paths) {
		this(context, paths, R.layout.item_image);
	}

	/**
	 * A subclass layout must contain R.id.imageview, because that id is fixed in getView.
	 */
	protected ImageAdapter(Context context, List<String> paths, int layoutId) {
		this.layoutId = layoutId;
		this.context = context;
		this.paths = paths;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.empty_photo);
		fb.configLoadfailImage(R.drawable.empty_photo);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int postion) {
		return paths.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);
			// The view is looked up once per inflated row and cached in the holder.
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each path is relative and is appended to the server address before loading.
		fb.display(holder.imageView, "http://203.0.113.10:8080/lx" + paths.get(postion));
		return convertView;
	}

	private class ViewHolder {
		/** 照片 */
		ImageView imageView;
	}
}
