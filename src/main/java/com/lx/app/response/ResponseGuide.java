/*
 * Extends Response with a single Guide, which stays null until setGuide assigns it.
 */
package com.lx.app.response;

import com.lx.app.model.Guide;

/**
 * One guide.
 */
public class ResponseGuide extends Response {
	private Guide guide;

	public Guide getGuide() {
		return guide;
	}

	public void setGuide(Guide guide) {
		this.guide = guide;
	}
}
