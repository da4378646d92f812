/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * The chat users' side of the backend (the app's written-out addresses under //im/ and //app/,
 * reached through the same proxy): each member is a chat user named by the member id, with the
 * member's nickname; friendships between two chat users are kept here. These endpoints answer
 * "status" 0 for success and carry "errMsg" otherwise (2 a parameter is missing, 3 no such user),
 * as ContactListView and UserDetailUtil read them; "result" holds the details:
 * {"userInfoId": chat user name, "nick": nickname}.
 */
package com.lx.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Im implements Area {

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("//im/imUserInfoAction!list.do", this::friendList);
		server.route("//im/imUserInfoAction!info.do", this::info);
		server.route("//app/appUserFriend!deleteFriend.do", this::deleteFriend);
	}

	/** Friendships: "appUserFriendId", "userId" and "friendId" (member ids; each is the other's friend). */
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
			int id = memberId(userId);
			for (Rec f : friends(store).where(f -> f.num("userId", 0) == id || f.num("friendId", 0) == id)) {
				friendIds.add(f.num("userId", 0) == id ? f.num("friendId", 0) : f.num("userId", 0));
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

	/**
	 * userId, friendId -> 0 they are friends no more (also when no friendship was kept here: the
	 * chat service's own contact ends all the same); 2 one is missing; 3 one is no user.
	 */
	private Object deleteFriend(Request req) {
		if (req.blank("userId") || req.blank("friendId")) {
			return failure(2, "参数错误");
		}
		int user = memberId(req.param("userId"));
		int friend = memberId(req.param("friendId"));
		if (store.members().get(user) == null || store.members().get(friend) == null) {
			return failure(3, "用户不存在");
		}
		for (Rec f : friends(store).where(r -> r.num("userId", 0) == user && r.num("friendId", 0) == friend
				|| r.num("userId", 0) == friend && r.num("friendId", 0) == user)) {
			friends(store).remove(f.num("appUserFriendId", 0));
		}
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
