/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * Settings: the version check (the latest app version: versionCode, versionName, remark, url).
 */
package com.lx.stubserver;

public class Settings implements Area {

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appVersionAction!checkVersion.do", this::versionCheck); // VERSION_CHECK
	}

	private Object versionCheck(Request req) {
		return Reply.ok().with("version", Views.plain(store.value("version")));
	}
}
