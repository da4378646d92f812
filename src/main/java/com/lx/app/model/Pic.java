package com.lx.app.model;

import java.io.Serializable;

/**
 * An uploaded picture.
 */
public class Pic implements Serializable {
	private Integer picId; // id
	private String  url;   // relative path on the server

	public Integer getPicId() {
		return picId;
	}

	public void setPicId(Integer picId) {
		this.picId = picId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
