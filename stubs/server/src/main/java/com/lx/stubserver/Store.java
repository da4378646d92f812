/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * The in-memory store: named tables of records (members, guides, scenic spots, orders...),
 * named single records (e.g. the current app version), access tokens, the SMS verification
 * codes sent per phone, and uploaded files. Its starting content comes from seed.json beside
 * this class; everything else is written by the endpoints.
 */
package com.lx.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	private final Map<String, Table> tables = new LinkedHashMap<>();
	private final Map<String, Rec> values = new LinkedHashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Request.Upload> uploads = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * The table of this name, made empty on first use with the given id key. Asking again with
	 * another id key is a programming error.
	 */
	public synchronized Table table(String name, String idField) {
		Table t = tables.get(name);
		if (t == null) {
			t = new Table(idField);
			tables.put(name, t);
		} else if (!t.idField.equals(idField)) {
			throw new IllegalStateException("table " + name + " is keyed by " + t.idField);
		}
		return t;
	}

	/** Members: app Member fields, plus "_password" (the MD5 the app sends). */
	public Table members() {
		return table("member", "memberId");
	}

	/** Guide profiles: app Guide fields; "memberId" links each to its member. */
	public Table guides() {
		return table("guide", "guideId");
	}

	/** Pictures: "picId", "url" (as from saveUpload), "_memberId", "_type" (Dictionary.picTypeMap key). */
	public Table pics() {
		return table("pic", "picId");
	}

	/** Scenic spots: app Scenicspot fields, plus "_areaCode" (the city they are in). */
	public Table scenicspots() {
		return table("scenicspot", "scenicSportId");
	}

	/** The cities where the service is open: "cityId", "code" (area database code), "name", "province". */
	public Table cities() {
		return table("city", "cityId");
	}

	/** Followed guides: "favoriteId", "memberId" (who follows), "guideId". */
	public Table favorites() {
		return table("favorite", "favoriteId");
	}

	/** The member with this account, or null. */
	public synchronized Rec memberByAccount(String account) {
		return account == null ? null : members().first(m -> account.equals(m.str("account")));
	}

	/** The guide profile of the member, or null. */
	public synchronized Rec guideOfMember(int memberId) {
		return guides().first(g -> g.num("memberId", 0) == memberId);
	}

	/**
	 * The member the request's "account" names, if its "access_token" is that member's current
	 * token; otherwise null.
	 */
	public synchronized Rec authorized(Request req) {
		Rec m = memberByAccount(req.param("account"));
		if (m == null || memberIdOfToken(req.param("access_token")) != m.num("memberId", 0)) {
			return null;
		}
		return m;
	}

	/** A named single record (e.g. "version"), or null. */
	public synchronized Rec value(String name) {
		return values.get(name);
	}

	public synchronized void setValue(String name, Rec value) {
		values.put(name, value);
	}

	/** Gives the member a new access token; the member's earlier token stops being valid. */
	public synchronized String issueToken(int memberId) {
		tokens.values().removeIf(id -> id == memberId);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, memberId);
		return token;
	}

	/** The member id the token was issued to, or 0 for an unknown token. */
	public synchronized int memberIdOfToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? 0 : id;
	}

	/** Makes and keeps a new six-digit verification code for the phone (the "SMS"). */
	public synchronized String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return code;
	}

	/** The last code sent to the phone, or null. Tests read it here, as no SMS can be had. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** Keeps an uploaded file and returns its path under the app's base (e.g. "/upload/3.jpg"). */
	public synchronized String saveUpload(Request.Upload upload) {
		String ext = "";
		int dot = upload.fileName.lastIndexOf('.');
		if (dot >= 0) {
			ext = upload.fileName.substring(dot);
		}
		String name = (uploads.size() + 1) + ext;
		uploads.put(name, upload);
		return "/upload/" + name;
	}

	/** The uploaded file of this name, or null. */
	public synchronized Request.Upload upload(String name) {
		return uploads.get(name);
	}

	/**
	 * Loads seed.json: {"tables": {"member": {"id": "memberId", "rows": [ {...}, ... ]}, ...},
	 * "values": {"version": {...}, ...}}.
	 */
	synchronized void loadSeed() throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IOException("seed.json is not on the class path beside " + Store.class.getName());
			}
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tables").entrySet()) {
				JsonObject def = e.getValue().getAsJsonObject();
				Table t = table(e.getKey(), def.get("id").getAsString());
				for (JsonElement row : def.getAsJsonArray("rows")) {
					t.insert((Rec) plain(row));
				}
			}
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("values").entrySet()) {
				values.put(e.getKey(), (Rec) plain(e.getValue()));
			}
		}
	}

	/** JSON to plain values: objects to Rec, arrays to lists, whole numbers to Integer. */
	private static Object plain(JsonElement e) {
		if (e.isJsonObject()) {
			Rec r = new Rec();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				r.put(f.getKey(), plain(f.getValue()));
			}
			return r;
		}
		if (e.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			for (JsonElement item : (JsonArray) e) {
				list.add(plain(item));
			}
			return list;
		}
		if (e.isJsonNull()) {
			return null;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			double d = p.getAsDouble();
			return d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
		}
		return p.getAsString();
	}
}
