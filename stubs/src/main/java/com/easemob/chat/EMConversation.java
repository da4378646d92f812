// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages between the signed-in user and one other user, oldest first. */
public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName) {
		this.userName = userName;
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.getDirect() == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}

	/** The other user. */
	public String getUserName() {
		return userName;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** @return the newest message, or null while there is none */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}
}
