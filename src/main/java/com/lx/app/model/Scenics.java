/*
 * Serializable pair of an area code and a list of Scenicspot entries. setSsmap stores the caller's
 * list itself, so later changes to that list show through here.
 */
package com.lx.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * 景点列表模型
 */
public class Scenics implements Serializable {

	private String areaCode;

	private List<Scenicspot> ssmap;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public List<Scenicspot> getSsmap() {
		return ssmap;
	}

	public void setSsmap(List<Scenicspot> ssmap) {
		this.ssmap = ssmap;
	}

}
