/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * Dynamics ("talks", shareinfos): a member's talks, publishing one with uploaded pictures,
 * liking one, and the comments on one. Also the picture upload that every upload screen uses.
 */
package com.lx.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Dynamics implements Area {

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appMemberAction2!uploadPic.do", this::uploadPic); // UPLOAD_IMAGE
		server.route("/lx/appMemberAction2!shareinfoList.do", this::talks); // DYNAMIC_LIST_URL
		server.route("/lx/appMemberAction2!shareinfoOption.do", this::publish); // PUBLIC_URL
		server.route("/lx/appMemberAction2!zan.do", this::like); // GUIDE_DYNAMIC_ZAN
		server.route("/lx/appMemberAction2!shareinfoCommentList.do", this::comments); // MEMBER_COMMENT_LIST_URL
		server.route("/lx/appMemberAction2!shareinfoComment.do", this::comment); // MEMBER_COMMENT_ACTION_URL
	}

	/**
	 * Talks: "memberShareinfoId", "_memberId" (the author), "content", "createDate" (app JSON
	 * date), "zanCount", "_picIds" (ids in the pic table, in order).
	 */
	public static Table talks(Store store) {
		return store.table("shareinfo", "memberShareinfoId");
	}

	/**
	 * Comments on talks: "shareinfoCommentId", "shareinfoId", "commentMemberId", "comment",
	 * "createDate", "recomment" / "recommentDate" (the author's answer, optional).
	 */
	public static Table talkComments(Store store) {
		return store.table("shareinfoComment", "shareinfoCommentId");
	}

	/**
	 * account, access_token, option (the picture type, a Dictionary.picTypeMap key or the
	 * caller's own code), file "pic" -> 88 token not valid, 2 no type or no file, 1 the stored
	 * picture (picId, url).
	 */
	private Object uploadPic(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		Request.Upload file = req.files.get("pic");
		if (req.blank("option") || file == null || file.data.length == 0) {
			return Reply.status(2);
		}
		Rec pic = store.pics().insert(new Rec().set("url", store.saveUpload(file))
				.set("_memberId", m.get("memberId")).set("_type", req.param("option").trim()));
		return Reply.ok().with("pic", Views.plain(pic));
	}

	/**
	 * memberId, pageNo, pageSize, optional account / access_token -> 88 an account whose token is
	 * not valid, 2 unknown member, 1 one page of the member's talks, newest first, with the
	 * number of pages and of talks.
	 */
	private Object talks(Request req) {
		if (!req.blank("account") && store.authorized(req) == null) {
			return Reply.status(88);
		}
		int memberId = req.intParam("memberId", 0);
		Rec author = store.members().get(memberId);
		if (author == null) {
			return Reply.status(2);
		}
		List<Rec> list = new ArrayList<>();
		for (Rec t : talks(store).where(t -> t.num("_memberId", 0) == memberId)) {
			list.add(talkView(t, author));
		}
		Collections.reverse(list);
		return Reply.ok().page("shareinfos", list, req).with("totalCount", list.size());
	}

	/**
	 * account, access_token, option "add", content, optional picIds (comma separated ids of the
	 * member's uploaded talk pictures) -> 88 token not valid, 2 another option or no content,
	 * 4 a picture id that is not one of the member's talk pictures, 1 published.
	 */
	private Object publish(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (!"add".equals(req.param("option")) || req.blank("content")) {
			return Reply.status(2);
		}
		List<Integer> picIds = new ArrayList<>();
		if (!req.blank("picIds")) {
			for (String id : req.param("picIds").split(",")) {
				Rec pic;
				try {
					pic = store.pics().get(Integer.parseInt(id.trim()));
				} catch (NumberFormatException e) {
					return Reply.status(4);
				}
				if (pic == null || pic.num("_memberId", 0) != m.num("memberId", 0) || !"7".equals(pic.str("_type"))) {
					return Reply.status(4);
				}
				picIds.add(pic.num("picId", 0));
			}
		}
		talks(store).insert(new Rec().set("_memberId", m.get("memberId")).set("content", req.param("content"))
				.set("createDate", now()).set("zanCount", 0).set("_picIds", picIds));
		return Reply.ok();
	}

	/**
	 * account, access_token, option "shareinfo", id (the talk) -> 88 token not valid, 2 another
	 * option or no id, 4 no such talk, 1 the talk has one more like.
	 */
	private Object like(Request req) {
		if (store.authorized(req) == null) {
			return Reply.status(88);
		}
		if (!"shareinfo".equals(req.param("option")) || req.intParam("id", 0) <= 0) {
			return Reply.status(2);
		}
		Rec t = talks(store).get(req.intParam("id", 0));
		if (t == null) {
			return Reply.status(4);
		}
		t.put("zanCount", t.num("zanCount", 0) + 1);
		return Reply.ok();
	}

	/**
	 * account, access_token, id (the talk), pageNo, pageSize -> 88 token not valid, 2 no such
	 * talk, 1 one page of its comments, newest first, with each writer's account and head picture.
	 */
	private Object comments(Request req) {
		if (store.authorized(req) == null) {
			return Reply.status(88);
		}
		int talkId = req.intParam("id", 0);
		if (talks(store).get(talkId) == null) {
			return Reply.status(2);
		}
		List<Rec> list = new ArrayList<>();
		for (Rec c : talkComments(store).where(c -> c.num("shareinfoId", 0) == talkId)) {
			Rec v = Views.plain(c);
			Rec writer = store.members().get(c.num("commentMemberId", 0));
			if (writer != null) {
				v.put("commentMemberAccount", writer.get("account"));
				v.put("commentMemberPicPath", writer.get("logoPicPath"));
			}
			list.add(v);
		}
		Collections.reverse(list);
		return Reply.ok().page("comments", list, req);
	}

	/**
	 * account, access_token, id (the talk), comment -> 88 token not valid, 2 no id or no text,
	 * 3 no such talk, 4 the talk is the commenter's own, 1 stored.
	 */
	private Object comment(Request req) {
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (req.intParam("id", 0) <= 0 || req.blank("comment")) {
			return Reply.status(2);
		}
		Rec t = talks(store).get(req.intParam("id", 0));
		if (t == null) {
			return Reply.status(3);
		}
		if (t.num("_memberId", 0) == m.num("memberId", 0)) {
			return Reply.status(4);
		}
		talkComments(store).insert(new Rec().set("shareinfoId", t.get("memberShareinfoId"))
				.set("commentMemberId", m.get("memberId")).set("comment", req.param("comment").trim())
				.set("createDate", now()));
		return Reply.ok();
	}

	/**
	 * A talk as the app reads it: its pictures (none: no "pics", which is how the app reads a
	 * talk without pictures), and its author's nickname and head picture.
	 */
	private Rec talkView(Rec t, Rec author) {
		Rec v = Views.plain(t);
		List<Rec> pics = new ArrayList<>();
		Object ids = t.get("_picIds");
		if (ids instanceof List) {
			for (Object id : (List<?>) ids) {
				Rec pic = store.pics().get(((Number) id).intValue());
				if (pic != null) {
					pics.add(Views.plain(pic));
				}
			}
		}
		if (!pics.isEmpty()) {
			v.put("pics", pics);
		}
		v.put("nickName", author.get("nickName"));
		v.put("headLogo", author.get("logoPicPath"));
		return v;
	}

	private static String now() {
		return new SimpleDateFormat(Views.JSON_DATE_FORMAT).format(new Date());
	}
}
