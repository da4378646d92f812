package com.lx.app.widget.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 自定义图片缓存处理器需实现此接口
 * 
 */
public interface OnHandleCacheListener {
	/**
	 * 执行图片设置
	 * @param imageView 图片View
	 * @param bmp 图片内容
	 */
	void onSetImage(ImageView imageView, Bitmap bmp);
	/**
	 * 异常处理
	 * 如：给imageview设置一个固定的图片
	 * @param imageView
	 */
	void onError(ImageView imageView);
}
