/*
 * Extends Response with a map from a String key to a list of Scenicspot entries, so one reply can
 * group spots under several keys.
 */
package com.lx.app.response;

import java.util.List;
import java.util.Map;

import com.lx.app.model.Scenicspot;

/**
 * Scenic spots by area code.
 */
public class Response_GuideService_Scenicspot_List extends Response {
	private Map<String, List<Scenicspot>> ssmap;

	public Map<String, List<Scenicspot>> getSsmap() {
		return ssmap;
	}

	public void setSsmap(Map<String, List<Scenicspot>> ssmap) {
		this.ssmap = ssmap;
	}
}
