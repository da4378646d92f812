// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.chat;

/** The chat client as a whole. */
public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Tells the client the app is ready for its events. Nothing reaches this local service from
	 * outside, so no events are held back and there is nothing to release.
	 */
	public void setAppInited() {
	}
}
