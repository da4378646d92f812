// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls,
// and the chat service's server side that the app's backend stand-in (the stub server's Im) calls.
// It keeps the friendships (each user's contacts), the friend requests and the blacklists.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each user's contacts and blacklist, in memory. A friend request waits until its receiver signs
 * in, goes to the contact listener then, and makes both users contacts when the receiver accepts
 * it. Every call acts for the signed-in user, except the server side's, which the app's backend
 * makes: its friend list is these contacts.
 */
public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	/** user -> the users whose messages the user does not receive */
	private final Map<String, Set<String>> blocked = new HashMap<String, Set<String>>();
	/** user -> requests not yet handed to the listener: requester -> reason */
	private final Map<String, Map<String, String>> undelivered = new HashMap<String, Map<String, String>>();
	/** user -> requesters not yet accepted */
	private final Map<String, Set<String>> requesters = new HashMap<String, Set<String>>();
	private EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		synchronized (EMChatManager.LOCK) {
			contactListener = listener;
		}
	}

	public List<String> getContactUserNames() throws EaseMobException {
		return getContactsOf(signedIn());
	}

	/** Server side: the user's contacts. */
	public List<String> getContactsOf(String username) {
		synchronized (EMChatManager.LOCK) {
			return new ArrayList<String>(set(contacts, username));
		}
	}

	/** Server side: the friendships are these pairs of users, and no others. */
	public void setFriendships(List<String[]> pairs) {
		synchronized (EMChatManager.LOCK) {
			contacts.clear();
			for (String[] pair : pairs) {
				set(contacts, pair[0]).add(pair[1]);
				set(contacts, pair[1]).add(pair[0]);
			}
		}
	}

	/** Sends the user a friend request. */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String user = signedIn();
			if (user.equals(toAddUsername)) {
				throw new EaseMobException("不能添加自己");
			}
			Map<String, String> waiting = undelivered.get(toAddUsername);
			if (waiting == null) {
				waiting = new LinkedHashMap<String, String>();
				undelivered.put(toAddUsername, waiting);
			}
			waiting.put(user, reason);
			set(requesters, toAddUsername).add(user);
		}
	}

	/** Accepts the user's friend request: both become contacts of each other. */
	public void acceptInvitation(String username) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String user = signedIn();
			if (!set(requesters, user).remove(username)) {
				throw new EaseMobException("没有该用户的好友申请");
			}
			set(contacts, user).add(username);
			set(contacts, username).add(user);
		}
	}

	/** Ends the contact on both sides. */
	public void deleteContact(String username) throws EaseMobException {
		removeFriendship(signedIn(), username);
	}

	/** Server side: the two users are each other's contacts no more. */
	public void removeFriendship(String user, String username) {
		synchronized (EMChatManager.LOCK) {
			set(contacts, user).remove(username);
			set(contacts, username).remove(user);
		}
	}

	/**
	 * The signed-in user stops receiving the user's messages; with both, the user also stops
	 * receiving the signed-in user's.
	 */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String user = signedIn();
			set(blocked, user).add(username);
			if (both) {
				set(blocked, username).add(user);
			}
		}
	}

	boolean isBlocked(String receiver, String sender) {
		synchronized (EMChatManager.LOCK) {
			return set(blocked, receiver).contains(sender);
		}
	}

	/** Hands the requests waiting for the user to the listener, each once. */
	void deliverInvitations(String username) {
		Map<String, String> waiting;
		EMContactListener listener;
		synchronized (EMChatManager.LOCK) {
			listener = contactListener;
			if (listener == null) {
				return;
			}
			waiting = undelivered.remove(username);
		}
		if (waiting != null) {
			for (Map.Entry<String, String> request : waiting.entrySet()) {
				listener.onContactInvited(request.getKey(), request.getValue());
			}
		}
	}

	private String signedIn() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("没有登录聊天服务");
		}
		return user;
	}

	private static Set<String> set(Map<String, Set<String>> map, String user) {
		Set<String> set = map.get(user);
		if (set == null) {
			set = new HashSet<String>();
			map.put(user, set);
		}
		return set;
	}
}
