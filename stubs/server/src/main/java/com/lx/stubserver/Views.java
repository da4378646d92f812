/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * Builds reply objects from stored records in the shapes the app's model classes read: keys
 * starting with "_" stay inside the server, and linked records are nested (a member carries its
 * guide profile, a guide carries its member) with the derived values filled in.
 */
package com.lx.stubserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Views {

	/** The member fields a guide view repeats (Guide.getNickName() etc.). */
	private static final String[] GUIDE_MEMBER_FIELDS = {"nickName", "logoPicPath", "signature", "sex"};

	/** The date format of the app's JSON (com.easemob.chatuidemo.JsonUtil's Gson). */
	public static final String JSON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** A stored date (yyyy-MM-dd, as the app sends dates), at midnight, in the app's JSON date format. */
	public static String jsonDate(String yyyyMMdd) {
		Date midnight = Date.from(LocalDate.parse(yyyyMMdd).atStartOfDay(ZoneId.systemDefault()).toInstant());
		return new SimpleDateFormat(JSON_DATE_FORMAT).format(midnight);
	}

	/** The member's birthday (stored as yyyy-MM-dd), or null when unknown. */
	public static LocalDate birthDay(Rec m) {
		String s = m.str("birthDay");
		try {
			return s == null ? null : LocalDate.parse(s);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** A copy of the record without the server's own ("_") keys. */
	public static Rec plain(Rec r) {
		Rec v = new Rec();
		for (Map.Entry<String, Object> e : r.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				v.put(e.getKey(), e.getValue());
			}
		}
		return v;
	}

	/** A member with its personal pictures, its guide profile (if any) and "isGuide". */
	public static Rec member(Store store, Rec m) {
		Rec v = memberOnly(store, m);
		Rec g = store.guideOfMember(m.num("memberId", 0));
		v.put("isGuide", g != null && "1".equals(g.str("isCheckOK")) ? "1" : "0");
		if (g != null) {
			v.put("guide", guideOnly(store, g, null));
		}
		return v;
	}

	/**
	 * A guide with its member nested and the member's name, head, signature and sex repeated;
	 * "isFavorite" is "1" when the viewer (may be null) follows the guide.
	 */
	public static Rec guide(Store store, Rec g, Rec viewer) {
		Rec v = guideOnly(store, g, viewer);
		Rec m = store.members().get(g.num("memberId", 0));
		if (m != null) {
			Rec mv = memberOnly(store, m);
			mv.put("isGuide", "1".equals(g.str("isCheckOK")) ? "1" : "0");
			v.put("member", mv);
		}
		return v;
	}

	public static List<Rec> guides(Store store, List<Rec> guides, Rec viewer) {
		List<Rec> out = new ArrayList<>();
		for (Rec g : guides) {
			out.add(guide(store, g, viewer));
		}
		return out;
	}

	/** The urls of the member's pictures of the given type, oldest first. */
	public static List<String> picUrls(Store store, int memberId, String type) {
		List<String> urls = new ArrayList<>();
		for (Rec p : store.pics().where(p -> p.num("_memberId", 0) == memberId && type.equals(p.str("_type")))) {
			urls.add(p.str("url"));
		}
		return urls;
	}

	private static Rec memberOnly(Store store, Rec m) {
		Rec v = plain(m);
		if (m.str("birthDay") != null) {
			v.put("birthDay", jsonDate(m.str("birthDay")));
		}
		v.put("selfPicPaths", picUrls(store, m.num("memberId", 0), "3"));
		v.putIfAbsent("myStyles", "");
		return v;
	}

	private static Rec guideOnly(Store store, Rec g, Rec viewer) {
		Rec v = plain(g);
		v.putIfAbsent("scenicSpots", "");
		Rec m = store.members().get(g.num("memberId", 0));
		if (m != null) {
			for (String f : GUIDE_MEMBER_FIELDS) {
				v.put(f, m.get(f));
			}
		}
		String areaCode = g.str("areaCode");
		Rec city = areaCode == null ? null : store.cities().first(c -> areaCode.equals(c.str("code")));
		if (city != null) {
			v.put("city", city.get("name"));
			v.put("province", city.get("province"));
		}
		if (viewer != null) {
			int viewerId = viewer.num("memberId", 0);
			int guideId = g.num("guideId", 0);
			boolean follows = store.favorites().first(
					f -> f.num("memberId", 0) == viewerId && f.num("guideId", 0) == guideId) != null;
			v.put("isFavorite", follows ? "1" : "0");
		}
		return v;
	}
}
