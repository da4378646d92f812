/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * Finding guides: the guide search with its filters, scenic spots by city, the star guides and
 * the cities where the service is open.
 */
package com.lx.stubserver;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

public class Guides implements Area {

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appGuideAction!guideSearch.do", this::search); // GUIDE_SEARCH
		server.route("/lx/appGuideAction!scenicspotSearch.do", this::scenicSearch); // GUIDE_SEARCH_SCENIC
		server.route("/lx/appGuideAction!starGuideList.do", this::starGuides); // STAR_GUIDE
		server.route("/lx/appGuideAction2!openCityList.do", this::openCities); // LocationCityActivity
	}

	/** Star guides: "starGuideId" and the "guideId" it features. */
	private Table starGuides() {
		return store.table("starGuide", "starGuideId");
	}

	/**
	 * The certified guides who have published their service, filtered by any of: areaCode (the
	 * city, or a prefix of it), sex ("" = any), age_start / age_end (years, from the member's
	 * birthday), dicBodilyForm, dicEducation, isHaveGuidIdCard, nickname (a part of the member's
	 * nickname), scenicspotId (among the guide's scenic spots); paged by pageNo / pageSize.
	 * "account" (the searching member, optional) decides each guide's isFavorite. 2 when a number
	 * is not a number.
	 */
	private Object search(Request req) {
		if (!numbers(req, "pageNo", "pageSize", "age_start", "age_end", "scenicspotId")) {
			return Reply.status(2);
		}
		List<Rec> found = new ArrayList<>();
		for (Rec g : store.guides().where(g -> "1".equals(g.str("isCheckOK")) && "1".equals(g.str("isReleaseService")))) {
			Rec m = store.members().get(g.num("memberId", 0));
			if (m != null && matches(req, g, m)) {
				found.add(g);
			}
		}
		Rec viewer = store.memberByAccount(req.param("account"));
		return Reply.ok().page("guides", Views.guides(store, found, viewer), req);
	}

	private boolean matches(Request req, Rec g, Rec m) {
		if (!req.blank("areaCode") && (g.str("areaCode") == null || !g.str("areaCode").startsWith(req.param("areaCode").trim()))) {
			return false;
		}
		if (!same(req, "sex", m) || !same(req, "dicBodilyForm", m) || !same(req, "dicEducation", m)) {
			return false;
		}
		if (!req.blank("nickname")
				&& (m.str("nickName") == null || !m.str("nickName").contains(req.param("nickname").trim()))) {
			return false;
		}
		if (!req.blank("isHaveGuidIdCard")
				&& !req.param("isHaveGuidIdCard").trim().equals(g.get("isHaveGuidIdCard") == null ? "0" : g.str("isHaveGuidIdCard"))) {
			return false;
		}
		if (!req.blank("age_start") || !req.blank("age_end")) {
			LocalDate birth = Views.birthDay(m);
			if (birth == null) {
				return false;
			}
			int age = Period.between(birth, LocalDate.now()).getYears();
			if (age < req.intParam("age_start", 0) || age > req.intParam("age_end", Integer.MAX_VALUE)) {
				return false;
			}
		}
		if (!req.blank("scenicspotId")) {
			String wanted = req.param("scenicspotId").trim();
			String spots = g.str("scenicSpots");
			boolean knows = false;
			for (String spot : spots == null ? new String[0] : spots.split(",")) {
				knows |= spot.split(":")[0].trim().equals(wanted);
			}
			return knows;
		}
		return true;
	}

	/** True when the filter is not given or the member's value equals it. */
	private static boolean same(Request req, String field, Rec m) {
		return req.blank(field) || req.param(field).trim().equals(m.str(field));
	}

	/** True when each of the named parameters is absent, empty or a whole number. */
	private static boolean numbers(Request req, String... names) {
		for (String n : names) {
			if (!req.blank(n) && !req.param(n).trim().matches("\\d+")) {
				return false;
			}
		}
		return true;
	}

	/** Scenic spots of the city "areaCode" (all without it), paged by pageNo / pageSize, as "ss". */
	private Object scenicSearch(Request req) {
		if (!numbers(req, "pageNo", "pageSize")) {
			return Reply.status(2);
		}
		String area = req.blank("areaCode") ? "" : req.param("areaCode").trim();
		List<Rec> spots = new ArrayList<>();
		for (Rec s : store.scenicspots().where(s -> s.str("_areaCode") != null && s.str("_areaCode").startsWith(area))) {
			spots.add(Views.plain(s));
		}
		return Reply.ok().page("ss", spots, req);
	}

	/** The star guides, each with its guide's nickname and head picture. */
	private Object starGuides(Request req) {
		List<Rec> list = new ArrayList<>();
		for (Rec s : starGuides().all()) {
			Rec g = store.guides().get(s.num("guideId", 0));
			Rec m = g == null ? null : store.members().get(g.num("memberId", 0));
			if (m != null) {
				list.add(Views.plain(s).set("guideNickName", m.get("nickName")).set("logoPicPath", m.get("logoPicPath")));
			}
		}
		return Reply.ok().with("starGuides", list);
	}

	/** The codes of the open cities, as "citys". */
	private Object openCities(Request req) {
		List<String> codes = new ArrayList<>();
		for (Rec c : store.cities().all()) {
			codes.add(c.str("code"));
		}
		return Reply.ok().with("citys", codes);
	}
}
