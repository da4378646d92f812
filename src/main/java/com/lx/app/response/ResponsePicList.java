/*
 * Extends Response with a list of Pic entries and no page count. The list starts null.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.Pic;

/**
 * A member's pictures.
 */
public class ResponsePicList extends Response {
	private List<Pic> pics;

	public List<Pic> getPics() {
		return pics;
	}

	public void setPics(List<Pic> pics) {
		this.pics = pics;
	}
}
