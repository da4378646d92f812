/*
 * Extends Response with a single Pic, which stays null until setPic assigns it.
 */
package com.lx.app.response;

import com.lx.app.model.Pic;

/**
 * One uploaded picture.
 */
public class ResponsePic extends Response {
	private Pic pic;

	public Pic getPic() {
		return pic;
	}

	public void setPic(Pic pic) {
		this.pic = pic;
	}
}
