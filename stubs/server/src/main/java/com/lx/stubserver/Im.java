/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * The chat users' side of the backend (the app's written-out addresses under //im/ and //app/,
 * reached through the same proxy): each member is a chat user named by the member id, with the
 * member's nickname. Friendships between chat users are the chat service's contacts
 * (EMContactManager's server side, the chat stand-in in this process): the seed's appUserFriend
 * rows are handed to it at start, and the friend list and deleteFriend read and end them there,
 * so a friend accepted in the app is listed and one deleted stays gone. These endpoints answer
 * "status" 0 for success and carry "errMsg" otherwise (2 a parameter is missing, 3 no such user),
 * as ContactListView and UserDetailUtil read them; "result" holds the details:
 * {"userInfoId": chat user name, "nick": nickname}.
 */
package com.lx.stubserver;

import com.easemob.chat.EMContactManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Im implements Area {

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		List<String[]> pairs = new ArrayList<>();
		for (Rec f : friends(store).all()) {
			pairs.add(new String[] {f.str("userId"), f.str("friendId")});
		}
		EMContactManager.getInstance().setFriendships(pairs);
		server.route("//im/imUserInfoAction!list.do", this::friendList);
		server.route("//im/imUserInfoAction!info.do", this::info);
		server.route("//app/appUserFriend!deleteFriend.do", this::deleteFriend);
	}

	/** The seed's friendships: "appUserFriendId", "userId" and "friendId" (member ids; each is the other's friend). */
	public static Table friends(Store store) {
		return store.table("appUserFriend", "appUserFriendId");
	}

	/** userIds (chat user names, comma separated) -> 0 with the details of their friends; 2 none given. */
	private Object friendList(Request req) {
		if (req.blank("userIds")) {
			return failure(2, "参数错误");
		}
		Set<Integer> friendIds = new LinkedHashSet<>();
		for (String userId : req.param("userIds").split(",")) {
			for (String friend : EMContactManager.getInstance().getContactsOf(userId.trim())) {
				friendIds.add(memberId(friend));
			}
		}
		List<Rec> details = new ArrayList<>();
		for (int friendId : friendIds) {
			Rec m = store.members().get(friendId);
			if (m != null) {
				details.add(detail(m));
			}
		}
		return Reply.status(0).with("result", details);
	}

	/** userId -> 0 with that chat user's details; 2 none given; 3 no such user. */
	private Object info(Request req) {
		if (req.blank("userId")) {
			return failure(2, "参数错误");
		}
		Rec m = store.members().get(memberId(req.param("userId")));
		if (m == null) {
			return failure(3, "用户不存在");
		}
		return Reply.status(0).with("result", detail(m));
	}

	/** userId, friendId -> 0 they are friends no more; 2 one is missing; 3 one is no user. */
	private Object deleteFriend(Request req) {
		if (req.blank("userId") || req.blank("friendId")) {
			return failure(2, "参数错误");
		}
		int user = memberId(req.param("userId"));
		int friend = memberId(req.param("friendId"));
		if (store.members().get(user) == null || store.members().get(friend) == null) {
			return failure(3, "用户不存在");
		}
		EMContactManager.getInstance().removeFriendship(String.valueOf(user), String.valueOf(friend));
		return Reply.status(0);
	}

	private static Rec detail(Rec m) {
		return new Rec().set("userInfoId", m.str("memberId")).set("nick", m.str("nickName"));
	}

	/** The member id a chat user name stands for, or 0 when it is not one. */
	private static int memberId(String userName) {
		try {
			return Integer.parseInt(userName.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Reply failure(int status, String errMsg) {
		return Reply.status(status).with("errMsg", errMsg);
	}
}
