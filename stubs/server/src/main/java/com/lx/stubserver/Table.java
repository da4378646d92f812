/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * One table of the in-memory store: records by their numeric id, kept in insertion order.
 */
package com.lx.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Table {

	/** The key that holds each record's id, e.g. "memberId". */
	public final String idField;
	private final Map<Integer, Rec> rows = new LinkedHashMap<>();
	private int nextId = 1;

	Table(String idField) {
		this.idField = idField;
	}

	/** Stores the record, giving it the next id unless it already has one; returns it. */
	public Rec insert(Rec rec) {
		int id = rec.num(idField, 0);
		if (id <= 0) {
			id = nextId;
		}
		nextId = Math.max(nextId, id + 1);
		rec.put(idField, id);
		rows.put(id, rec);
		return rec;
	}

	/** The record with this id, or null. */
	public Rec get(int id) {
		return rows.get(id);
	}

	public Rec remove(int id) {
		return rows.remove(id);
	}

	public List<Rec> all() {
		return new ArrayList<>(rows.values());
	}

	public List<Rec> where(Predicate<Rec> test) {
		List<Rec> out = new ArrayList<>();
		for (Rec r : rows.values()) {
			if (test.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The first record that passes the test, or null. */
	public Rec first(Predicate<Rec> test) {
		for (Rec r : rows.values()) {
			if (test.test(r)) {
				return r;
			}
		}
		return null;
	}

	public int size() {
		return rows.size();
	}
}
