/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * A guide's page: the guide's details (by guide or by member), following and unfollowing a
 * guide, the member's followed guides, and the comments visitors left on a guide.
 */
package com.lx.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideProfiles implements Area {

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appGuideAction!guideDetail.do", this::guideDetail); // GUIDE_DETAIL
		server.route("/lx/appGuideAction!guideUserAllInfo.do", this::guideUserAllInfo); // LOAD_GUIDE_USER_ALL_INFO
		server.route("/lx/appMemberAction2!favoriteGuide.do", this::follow); // FAVORITE_GUIDE
		server.route("/lx/appMemberAction2!removeFavoriteGuide.do", this::unfollow); // REMOVE_FAVORITE
		server.route("/lx/appMemberAction2!favoriteGuideList.do", this::followed); // ATTENTION_LIST
		server.route("/lx/appGuideAction!guideCommentList.do", this::comments); // GUIDE_COMMENT
	}

	/**
	 * Comments visitors left on guides: "guideCommentId", "guideId", "memberId" (who wrote it),
	 * "grade", "comment", "createDate" (app JSON date), "recomment" and "recommentDate" (the
	 * guide's answer, optional).
	 */
	public static Table guideComments(Store store) {
		return store.table("guideComment", "guideCommentId");
	}

	/**
	 * guideId, optional account / access_token (the viewer, for isFavorite) -> 2 unknown guide,
	 * 1 the guide with its member.
	 */
	private Object guideDetail(Request req) {
		Rec g = store.guides().get(req.intParam("guideId", 0));
		if (g == null) {
			return Reply.status(2);
		}
		return Reply.ok().with("guide", withCommentCount(Views.guide(store, g, store.authorized(req))));
	}

	/**
	 * memberId, optional account / access_token -> 2 unknown member, 1 the member with its guide
	 * profile (isFavorite as the viewer follows it).
	 */
	private Object guideUserAllInfo(Request req) {
		Rec m = store.members().get(req.intParam("memberId", 0));
		if (m == null) {
			return Reply.status(2);
		}
		Rec v = Views.member(store, m);
		Rec g = store.guideOfMember(m.num("memberId", 0));
		if (g != null) {
			Rec guide = withCommentCount(Views.guide(store, g, store.authorized(req)));
			guide.remove("member");
			v.put("guide", guide);
		}
		return Reply.ok().with("member", v);
	}

	/**
	 * account, access_token, guideMemberId -> 88 token not valid, 2 no such guide, 3 already
	 * followed, 1 followed.
	 */
	private Object follow(Request req) {
		Rec viewer = store.authorized(req);
		if (viewer == null) {
			return Reply.status(88);
		}
		Rec g = store.guideOfMember(req.intParam("guideMemberId", 0));
		if (g == null) {
			return Reply.status(2);
		}
		if (favorite(viewer, g) != null) {
			return Reply.status(3);
		}
		store.favorites().insert(new Rec().set("memberId", viewer.get("memberId")).set("guideId", g.get("guideId")));
		return Reply.ok();
	}

	/** account, access_token, guideMemberId -> 88 token not valid, 2 not followed, 1 unfollowed. */
	private Object unfollow(Request req) {
		Rec viewer = store.authorized(req);
		if (viewer == null) {
			return Reply.status(88);
		}
		Rec g = store.guideOfMember(req.intParam("guideMemberId", 0));
		Rec f = g == null ? null : favorite(viewer, g);
		if (f == null) {
			return Reply.status(2);
		}
		store.favorites().remove(f.num("favoriteId", 0));
		return Reply.ok();
	}

	/**
	 * account, access_token, pageNo, pageSize -> 88 token not valid, 1 the members of the guides
	 * the viewer follows (each with its guide profile), last followed first.
	 */
	private Object followed(Request req) {
		Rec viewer = store.authorized(req);
		if (viewer == null) {
			return Reply.status(88);
		}
		int viewerId = viewer.num("memberId", 0);
		List<Rec> members = new ArrayList<>();
		for (Rec f : store.favorites().where(f -> f.num("memberId", 0) == viewerId)) {
			Rec g = store.guides().get(f.num("guideId", 0));
			Rec m = g == null ? null : store.members().get(g.num("memberId", 0));
			if (m != null) {
				members.add(Views.member(store, m));
			}
		}
		Collections.reverse(members);
		return Reply.ok().page("members", members, req);
	}

	/**
	 * guideId, pageNo, pageSize -> 2 unknown guide, 1 one page of its comments, newest first,
	 * each with its writer's account and head picture.
	 */
	private Object comments(Request req) {
		int guideId = req.intParam("guideId", 0);
		if (store.guides().get(guideId) == null) {
			return Reply.status(2);
		}
		List<Rec> comments = new ArrayList<>();
		for (Rec c : guideComments(store).where(c -> c.num("guideId", 0) == guideId)) {
			Rec v = Views.plain(c);
			Rec writer = store.members().get(c.num("memberId", 0));
			if (writer != null) {
				v.put("memberAccount", writer.get("account"));
				v.put("memberLogoPicPath", writer.get("logoPicPath"));
			}
			comments.add(v);
		}
		Collections.reverse(comments);
		return Reply.ok().page("comments", comments, req);
	}

	/** The follow record of the viewer for the guide, or null. */
	private Rec favorite(Rec viewer, Rec g) {
		int viewerId = viewer.num("memberId", 0);
		int guideId = g.num("guideId", 0);
		return store.favorites().first(f -> f.num("memberId", 0) == viewerId && f.num("guideId", 0) == guideId);
	}

	/** The guide view with commentCount counted from the stored comments. */
	private Rec withCommentCount(Rec guideView) {
		int guideId = guideView.num("guideId", 0);
		return guideView.set("commentCount", guideComments(store).where(c -> c.num("guideId", 0) == guideId).size());
	}
}
