package com.lx.app.user.guide.adapter;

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
 * 动态九宫格：一条分享的图片，每格一张缩略图。
 */
public class GridViewImageAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 分享图片 */
	private List<Pic> pics;
	/** 布局转换器 */
	private LayoutInflater inflater;
	/** FinalBitmap */
	private FinalBitmap fb;

	public GridViewImageAdapter(Context context, List<Pic> pics) {
		this.context = context;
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
			convertView = inflater.inflate(R.layout.item_image, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Pic pic = pics.get(postion);
		if (pic != null) {
			fb.display(holder.imageView, "http://203.0.113.10:8080/lx" + pic.getUrl());
		}
		return convertView;
	}

	private class ViewHolder {
		/** 图片 */
		ImageView imageView;
	}
}
