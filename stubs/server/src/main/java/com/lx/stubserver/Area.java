/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * One area of endpoints (members, guides, orders, wallet...): installs its routes on the server.
 */
package com.lx.stubserver;

public interface Area {

	/** One endpoint: reads the request (and the store) and returns the reply to send as JSON. */
	interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** Registers this area's paths with server.route(path, handler). */
	void install(StubServer server);
}
