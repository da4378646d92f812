/*
 * Extends Response with a page of Guide entries and an int pageCount. Until they are set, the list
 * is null and pageCount is 0.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.Guide;

/**
 * A page of guides.
 */
public class ResponseGuideSearch extends Response {
	private List<Guide> guides;
	private int         pageCount;

	public List<Guide> getGuides() {
		return guides;
	}

	public void setGuides(List<Guide> guides) {
		this.guides = guides;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
