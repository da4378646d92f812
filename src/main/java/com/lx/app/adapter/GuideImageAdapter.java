/*
 * Horizontal list of star guides, each row binding a guide's logo to an image and their nickname
 * to a text view. Rows are recycled through a ViewHolder kept in the view tag. Logos are loaded by
 * FinalBitmap from the server address plus the guide's logo path, with a placeholder while loading
 * and on failure.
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
import com.lx.app.model.StarGuide;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页明星达人横向列表：每项显示达人头像和昵称。
 */
public class GuideImageAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 明星达人列表 */
	private List<StarGuide> guideList;
	/** 布局转换器 */
	private LayoutInflater inflater;
	/** FinalBitmap */
	private FinalBitmap fb;

	public GuideImageAdapter(Context context, List<StarGuide> guideList) {
		this.context = context;
		this.guideList = guideList;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.empty_photo);
		fb.configLoadfailImage(R.drawable.empty_photo);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return guideList.size();
	}

	@Override
	public Object getItem(int postion) {
		return guideList.get(postion);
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
			// Inflated once per recycled view; the holder caches both child views.
			convertView = inflater.inflate(R.layout.item_guide_image, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.nickNameTxt = (TextView) convertView.findViewById(R.id.nickname_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StarGuide guide = guideList.get(postion);
		// A null guide skips binding, so a recycled row keeps the previous guide's logo and name.
		if (guide != null) {
			// The logo path is relative and is appended to the server address.
			fb.display(holder.imageView, "http://203.0.113.10:8080/lx" + guide.getLogoPicPath());
			holder.nickNameTxt.setText(guide.getGuideNickName());
		}
		return convertView;
	}

	private class ViewHolder {
		/** 达人头像 */
		ImageView imageView;
		/** 达人昵称 */
		TextView nickNameTxt;
	}
}
