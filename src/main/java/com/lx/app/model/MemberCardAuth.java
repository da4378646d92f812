package com.lx.app.model;

import java.io.Serializable;

/**
 * A certificate picture a guide has applied with.
 */
public class MemberCardAuth implements Serializable {
	private String type;    // key of Dictionary.cardAuthTypeMap
	private String picPath; // picture path

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
