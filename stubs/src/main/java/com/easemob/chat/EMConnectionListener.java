// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.chat;

/** Told when a user has signed in to the chat service. */
public interface EMConnectionListener {

	void onConnected();
}
