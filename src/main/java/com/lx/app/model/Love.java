package com.lx.app.model;

import java.io.Serializable;

/**
 * A selectable key/value choice (interests, styles); see app/StyleData.
 */
public class Love implements Serializable {
	private String key;   // code
	private String value; // label

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
