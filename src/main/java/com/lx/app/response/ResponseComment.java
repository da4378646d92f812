/*
 * Extends Response with a list of GuideComment entries. The list is held by reference and stays
 * null until setComments assigns it.
 */
package com.lx.app.response;

import java.util.List;

import com.lx.app.model.GuideComment;

/**
 * Comments on a guide.
 */
public class ResponseComment extends Response {
	private List<GuideComment> comments;

	public List<GuideComment> getComments() {
		return comments;
	}

	public void setComments(List<GuideComment> comments) {
		this.comments = comments;
	}
}
