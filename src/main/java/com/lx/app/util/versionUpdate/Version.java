package com.lx.app.util.versionUpdate;

/**
 * The newest release, as the version check answers it ("version" in the reply).
 */
public class Version {

	/** 版本号，与本机 versionCode 比较 */
	private int versionCode;
	/** 版本名称 */
	private String versionName;
	/** 更新说明 */
	private String remark;
	/** APP下载地址 */
	private String url;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getRemark() {
		return remark;
	}

	public String getUrl() {
		return url;
	}
}
