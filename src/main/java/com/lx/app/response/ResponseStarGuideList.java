/*
 * Extends Response with a list of StarGuide entries and no page count. The list stays null until
 * setStarGuides runs.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.StarGuide;

/**
 * The star guides.
 */
public class ResponseStarGuideList extends Response {
	private List<StarGuide> starGuides;

	public List<StarGuide> getStarGuides() {
		return starGuides;
	}

	public void setStarGuides(List<StarGuide> starGuides) {
		this.starGuides = starGuides;
	}
}
