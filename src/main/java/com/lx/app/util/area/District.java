package com.lx.app.util.area;

import java.io.Serializable;

/**
 * A district or county of the area database (table District). Its code is six digits and starts
 * with its city's code, e.g. "440106" 天河区 of 广州市 "4401".
 */
public class District implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
