/*
 * Reuses DynamicImageAdapter's loading and row recycling, but with the refund layout and that
 * layout's image view id.
 */
package com.lx.app.adapter;

import android.content.Context;

import com.lx.app.R;
import com.lx.app.model.Pic;

import java.util.List;

/**
 * 退款/投诉凭证图片。列表按引用保存，调用者往里加图片后 notifyDataSetChanged 即可显示。
 */
public class RefundImageAdapter extends DynamicImageAdapter {

	public RefundImageAdapter(Context context, List<Pic> pics) {
		super(context, pics, R.layout.item_refund_pic, R.id.refund_url_image);
	}
}
