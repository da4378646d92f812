package com.lx.app.model;

import java.io.Serializable;

/**
 * A share target shown in ShareDialog.
 */
public class ShareLogo implements Serializable {
	private String title;        // label
	private int    imageView;    // drawable id of the logo
	private String platformName; // ShareSDK platform NAME

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImageView() {
		return imageView;
	}

	public void setImageView(int imageView) {
		this.imageView = imageView;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
}
