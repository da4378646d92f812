// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-in and messages. One user is signed in at a time; each user's conversations are kept in
 * memory for the life of the process. A message sent is stored in the sender's conversation with
 * the receiver and delivered to the receiver's conversation with the sender (unread there),
 * unless the receiver has blacklisted the sender.
 */
public class EMChatManager {

	/** Guards the state of this class and of EMContactManager. */
	static final Object LOCK = new Object();
	private static final EMChatManager instance = new EMChatManager();

	/** user -> (other user -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The action of the broadcast announcing a received message. */
	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public void addConnectionListener(EMConnectionListener listener) {
		synchronized (LOCK) {
			connectionListeners.add(listener);
		}
	}

	/**
	 * Signs the user in (any non-empty name; accounts are the app server's business), then tells
	 * the connection listeners and hands the friend requests waiting for the user to the contact
	 * listener.
	 */
	public void login(String username, EMCallBack callback) {
		if (username == null || username.length() == 0) {
			callback.onError(1, "用户名不能为空");
			return;
		}
		List<EMConnectionListener> listeners;
		synchronized (LOCK) {
			currentUser = username;
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		callback.onSuccess();
		for (EMConnectionListener listener : listeners) {
			listener.onConnected();
		}
		EMContactManager.getInstance().deliverInvitations(username);
	}

	/**
	 * The user signed in last, who stays signed in for the life of the process; null while nobody
	 * has signed in (the app's requests then go without a chat user and its server refuses them).
	 */
	public String getCurrentUser() {
		synchronized (LOCK) {
			return currentUser;
		}
	}

	/**
	 * The signed-in user's conversation with the user, created empty when there is none. With
	 * nobody signed in it is an empty conversation that is not kept.
	 */
	public EMConversation getConversation(String username) {
		synchronized (LOCK) {
			if (currentUser == null) {
				return new EMConversation(username);
			}
			return conversation(currentUser, username);
		}
	}

	/** The signed-in user's conversations by the other user (empty when nobody is signed in). */
	public Map<String, EMConversation> getAllConversations() {
		synchronized (LOCK) {
			Map<String, EMConversation> own = conversations.get(currentUser);
			return own == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(own);
		}
	}

	/** Sends the message from the signed-in user. */
	public void sendMessage(EMMessage message) throws EaseMobException {
		synchronized (LOCK) {
			if (currentUser == null) {
				throw new EaseMobException("没有登录聊天服务");
			}
			message.setFrom(currentUser);
			conversation(currentUser, message.getTo()).addMessage(message);
			if (!EMContactManager.getInstance().isBlocked(message.getTo(), currentUser)) {
				conversation(message.getTo(), currentUser).addMessage(message.received());
			}
		}
	}

	private EMConversation conversation(String user, String other) {
		Map<String, EMConversation> own = conversations.get(user);
		if (own == null) {
			own = new HashMap<String, EMConversation>();
			conversations.put(user, own);
		}
		EMConversation conversation = own.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			own.put(other, conversation);
		}
		return conversation;
	}
}
