package com.lx.app.util.area;

import java.io.Serializable;
import java.util.List;

/**
 * A city of the area database (table City). Its code is four digits, e.g. "4401" 广州市, and starts
 * with its province's code; a district of the municipalities (北京, 天津, 上海, 重庆) stands as a
 * city of six digits with no districts of its own. districts is filled only when read from JSON.
 * The selected city is kept as JSON and passed between screens as a Serializable extra.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private List<District> districts;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<District> getDistricts() {
		return districts;
	}
}
