/*
 * Passes the item_image layout and its imageview id to DynamicImageAdapter, which does all of the
 * binding for the given Pic list.
 */
package com.lx.app.user.guide.adapter;

import android.content.Context;

import com.lx.app.R;
import com.lx.app.adapter.DynamicImageAdapter;
import com.lx.app.model.Pic;

import java.util.List;

/**
 * 动态九宫格：一条分享的图片，每格一张缩略图。
 */
public class GridViewImageAdapter extends DynamicImageAdapter {

	public GridViewImageAdapter(Context context, List<Pic> pics) {
		super(context, pics, R.layout.item_image, R.id.imageview);
	}
}
