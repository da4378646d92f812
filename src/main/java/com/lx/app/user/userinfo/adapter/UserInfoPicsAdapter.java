/*
 * Feeds a user's photo album grid. Each Pic's url is turned into a medium-size image path and
 * loaded by FinalBitmap, with the default head drawable shown while loading and when loading
 * fails.
 */
package com.lx.app.user.userinfo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.model.Pic;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 个人信息的相册适配器
 * 
 */
public class UserInfoPicsAdapter extends MyBaseAdpater<Pic> {

	private List<Pic> picsList;
	private LayoutInflater mInflater;
	private Context context;
	private ViewHolder holder;
	private BitmapUtils bitmapUtils;
	
	private FinalBitmap fb;
	
	public UserInfoPicsAdapter(Context context, List<Pic> list) {
		super(context, list);
		this.context = context;
		picsList = list;
		
		fb = FinalBitmap.create(context);//初始化FinalBitmap模块
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View initView(int position, View convertView) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_usreinfo_pics_image,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.userinfo_pic_imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Pic pic = picsList.get(position);
		String path = pic.getUrl();
		// A null or empty url skips loading. replace swaps every ".jpg" in the path, so
		// "/pics/a.jpg" becomes "/pics/a_m.jpg", while a path without ".jpg" is requested
		// unchanged.
		if (!TextUtils.isEmpty(path)) {
			fb.display(holder.imageView,"http://203.0.113.10:8080/lx"+ path.replace(".jpg","_m.jpg"));
        }
		
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
	}

}
