package com.lx.app.user.userinfo.adapter;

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
 * 个人资料里的照片墙：每格一张个人照片，列表里是照片的相对路径。
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> paths;
	private LayoutInflater mInflater;
	private FinalBitmap fb;

	public ImageAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.empty_photo);
		fb.configLoadfailImage(R.drawable.empty_photo);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_image_userinfo, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fb.display(holder.imageView, "http://203.0.113.10:8080/lx" + paths.get(position));
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
	}
}
