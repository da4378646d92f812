/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * One stored record: a JSON object whose keys are the names the app's model classes read
 * (a getter getFooBar() reads "fooBar"). Gson writes it out as it is.
 */
package com.lx.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Rec extends LinkedHashMap<String, Object> {

	public Rec() {
	}

	public Rec(Map<String, ?> from) {
		super(from);
	}

	/** Sets a value and returns this record, for chaining. */
	public Rec set(String key, Object value) {
		put(key, value);
		return this;
	}

	/** The value as text (whole numbers without ".0"), or null. */
	public String str(String key) {
		Object v = get(key);
		if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
			return String.valueOf(((Number) v).longValue());
		}
		return v == null ? null : v.toString();
	}

	/** The value as an int (numbers or numeric text), or the default when absent or not a number. */
	public int num(String key, int def) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return Integer.parseInt(v.toString().trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The value as a double (numbers or numeric text), 0 when absent or not a number. */
	public double dbl(String key) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(v.toString().trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A shallow copy, to build a reply from without changing the stored record. */
	public Rec copy() {
		return new Rec(this);
	}
}
