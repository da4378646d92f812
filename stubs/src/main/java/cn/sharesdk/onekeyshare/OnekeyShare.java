// Stand-in for ShareSDK's one-key share UI: shares nowhere. show() keeps this share as the last one
// shown (getLastShown, a test hook), so a test can read the text, link, platform and silence the
// app handed over; the other settings are taken and not kept.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	private static OnekeyShare lastShown;

	private String text;
	private String titleUrl;
	private String platform;
	private boolean silent;

	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public void show(Context context) {
		lastShown = this;
	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setUrl(String url) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSite(String site) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setComment(String comment) {
	}

	public void setAddress(String address) {
	}

	public void setVenueName(String venueName) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setNotification(int icon, String title) {
	}

	public void showNotification(long icon, String title) {
	}
}
