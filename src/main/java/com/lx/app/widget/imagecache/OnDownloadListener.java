package com.lx.app.widget.imagecache;

import java.io.File;

/**
 * 自定义图片下载器需实现此接口
 * 
 */
public interface OnDownloadListener {
	/**
	 * 开始下载
	 */
	void onStart();

	/**
	 * 下载进度
	 * @param progress
	 */
	void onProgress(int progress);
	/**
	 * 下载完成
	 * @param f
	 */
	void onFinish(File f);
	/**
	 * 下载失败
	 */
	void onError();
}
