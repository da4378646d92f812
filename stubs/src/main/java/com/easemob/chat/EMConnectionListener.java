// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.chat;

/** Told when a user has signed in to the chat service. */
public interface EMConnectionListener {

	void onConnected();

	/** Told when the connection is lost; this stand-in never loses it. */
	void onDisconnected(int error);
}
