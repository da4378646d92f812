/*
 * Serializable holder for two Integer ids, a nickname and a logo path, each with a plain getter
 * and setter that do no checks. The ids stay null until they are set.
 */
package com.lx.app.model;

import java.io.Serializable;

public class StarGuide implements Serializable {
	/**
	 * starGuideId and guideId are separate fields, and nothing here links one to the other.
	 */
	private Integer starGuideId;
	private String guideNickName;
	private Integer guideId;
	private String logoPicPath;

	public Integer getStarGuideId() {
		return starGuideId;
	}

	public void setStarGuideId(Integer starGuideId) {
		this.starGuideId = starGuideId;
	}

	public String getGuideNickName() {
		return guideNickName;
	}

	public void setGuideNickName(String guideNickName) {
		this.guideNickName = guideNickName;
	}

	public Integer getGuideId() {
		return guideId;
	}

	public void setGuideId(Integer guideId) {
		this.guideId = guideId;
	}

	public String getLogoPicPath() {
		return logoPicPath;
	}

	public void setLogoPicPath(String logoPicPath) {
		this.logoPicPath = logoPicPath;
	}
}
