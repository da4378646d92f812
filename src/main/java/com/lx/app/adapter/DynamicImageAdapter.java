/*
 * Shows a list of Pic items as images that FinalBitmap loads from the server address plus each
 * Pic's URL. The row layout and the ImageView id inside it are constructor arguments, so a
 * subclass can reuse the binding with another layout. The public constructor uses the
 * dynamic-image row. The list is kept by reference, so callers can change it and then call
 * notifyDataSetChanged.
 */
package com.lx.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lx.app.R;
import com.lx.app.model.Pic;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 评论详情的图片列表：每行一张分享图片，按原图宽度铺满一行。
 */
public class DynamicImageAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 图片列表 */
	private List<Pic> pics;
	/** 布局转换器 */
	private LayoutInflater inflater;
	/** FinalBitmap */
	private FinalBitmap fb;
	/** 每行的布局和其中图片的id */
	private int layoutId, imageId;

	public DynamicImageAdapter(Context context, List<Pic> pics) {
		this(context, pics, R.layout.item_dynamic_image, R.id.imageview);
	}

	/**
	 * For subclasses such as RefundImageAdapter; imageId must name a view inside layoutId.
	 */
	protected DynamicImageAdapter(Context context, List<Pic> pics, int layoutId, int imageId) {
		this.context = context;
		this.layoutId = layoutId;
		this.imageId = imageId;
		this.pics = pics;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.empty_photo);
		fb.configLoadfailImage(R.drawable.empty_photo);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int postion) {
		return pics.get(postion);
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
			// A new row is inflated only when there is no recycled view; later calls reuse the
			// holder stored in the tag.
			convertView = inflater.inflate(layoutId, null);
			holder.imageView = (ImageView) convertView.findViewById(imageId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Pic pic = pics.get(postion);
		// A null entry skips the load, so a recycled row keeps the image it showed before.
		if (pic != null) {
			// 图片地址是相对路径，前面加上服务器地址
			fb.display(holder.imageView, "http://203.0.113.10:8080/lx" + pic.getUrl());
		}
		return convertView;
	}

	private class ViewHolder {
		/** 图片 */
		ImageView imageView;
	}
}
