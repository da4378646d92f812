// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.chat;

/** Result of an operation of the chat service. */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);
}
