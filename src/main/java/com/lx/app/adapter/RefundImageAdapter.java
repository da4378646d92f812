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
 * 退款/投诉凭证图片。列表按引用保存，调用者往里加图片后 notifyDataSetChanged 即可显示。
 */
public class RefundImageAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 凭证图片 */
	private List<Pic> pics;
	/** 布局转换器 */
	private LayoutInflater inflater;
	/** FinalBitmap */
	private FinalBitmap fb;

	public RefundImageAdapter(Context context, List<Pic> pics) {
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
			convertView = inflater.inflate(R.layout.item_refund_pic, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.refund_url_image);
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
		/** 凭证图片 */
		ImageView imageView;
	}
}
