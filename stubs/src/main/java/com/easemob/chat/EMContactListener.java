// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.chat;

/** Told of the friend requests sent to the signed-in user. */
public interface EMContactListener {

	void onContactInvited(String username, String reason);
}
