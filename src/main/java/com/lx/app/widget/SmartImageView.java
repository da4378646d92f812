/*
 * ImageView whose height follows its width by a set ratio once the width is bounded. Otherwise it
 * measures as a normal ImageView.
 */
package com.lx.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽高比显示的图片：设置了比例后，高度 = 宽度 / 比例。
 *
 */
public class SmartImageView extends ImageView {

	/** 宽高比，0表示不限制 */
	private float ratio;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置宽高比，如1.5f表示宽是高的1.5倍
	 */
	public void setRatio(float ratio) {
		// A layout pass is requested only when the ratio actually changes.
		if (this.ratio != ratio) {
			this.ratio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width has no size to derive from. For example, width 300 with ratio 1.5
		// gives height 200, and the height spec is ignored.
		if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) (width / ratio);
			setMeasuredDimension(width, height);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
