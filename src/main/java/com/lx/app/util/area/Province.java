package com.lx.app.util.area;

import java.util.List;

/**
 * A province of the area database (table Province). Its code is two digits, e.g. "44" 广东省; its
 * cities' codes start with it. citys is filled only when provinces are read from JSON, not from
 * the database.
 */
public class Province {

	private String code;
	private String name;
	private List<City> citys;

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

	public List<City> getCitys() {
		return citys;
	}
}
