/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * A JSON reply: "status" (1 ok, 2 parameter error, other codes as each caller's switch names
 * them) and the named values the app's Response* classes read.
 */
package com.lx.stubserver;

import java.util.LinkedHashMap;
import java.util.List;

public class Reply extends LinkedHashMap<String, Object> {

	public static Reply status(int status) {
		Reply r = new Reply();
		r.put("status", status);
		return r;
	}

	public static Reply ok() {
		return status(1);
	}

	/** Adds a value and returns this reply, for chaining. */
	public Reply with(String key, Object value) {
		put(key, value);
		return this;
	}

	/**
	 * Puts one page of the list under listKey and the number of pages under "pageCount". Pages
	 * count from 1 (request "pageNo", default 1) and hold "pageSize" rows (default 10).
	 */
	public Reply page(String listKey, List<?> all, Request req) {
		int pageNo = Math.max(1, req.intParam("pageNo", 1));
		int pageSize = Math.max(1, req.intParam("pageSize", 10));
		int from = Math.min(all.size(), (pageNo - 1) * pageSize);
		int to = Math.min(all.size(), from + pageSize);
		put(listKey, all.subList(from, to));
		put("pageCount", (all.size() + pageSize - 1) / pageSize);
		return this;
	}
}
