/*
 * Hooks the shared image adapter to the item_image_userinfo cell layout and passes the path list
 * straight through to it.
 */
package com.lx.app.user.userinfo.adapter;

import android.content.Context;

import com.lx.app.R;

import java.util.List;

/**
 * 个人资料里的照片墙：每格一张个人照片，列表里是照片的相对路径。
 */
public class ImageAdapter extends com.lx.app.adapter.ImageAdapter {

	public ImageAdapter(Context context, List<String> paths) {
		super(context, paths, R.layout.item_image_userinfo);
	}
}
