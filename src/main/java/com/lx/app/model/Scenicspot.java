/*
 * Holds one scenic spot as a serializable bean with no behavior: id, name, description, picture
 * path and a want-to-go count.
 */
package com.lx.app.model;

import java.io.Serializable;

/**
 * A scenic spot.
 */
public class Scenicspot implements Serializable {
	/**
	 * The id is a String, not a number, so ids must be compared with equals; for example, "07" and
	 * "7" count as different ids.
	 */
	private String  scenicSportId; // id
	private String  name;          // name
	private String  description;   // description
	private String  picPath;       // picture path
	/**
	 * An Integer, so the count can be null and must be checked before it is unboxed.
	 */
	private Integer wantGoNum;     // number of people who want to go

	public String getScenicSportId() {
		return scenicSportId;
	}

	public void setScenicSportId(String scenicSportId) {
		this.scenicSportId = scenicSportId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public Integer getWantGoNum() {
		return wantGoNum;
	}

	public void setWantGoNum(Integer wantGoNum) {
		this.wantGoNum = wantGoNum;
	}
}
