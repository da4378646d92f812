// Working replacement for xUtils 2's HttpCache: keeps the body of a successful request for a minute, per
// method and full URL, for the methods that are enabled (GET until setEnabled turns it off).
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class HttpCache {

    private static final long EXPIRY_MS = 60 * 1000;

    private final EnumSet<HttpMethod> enabled = EnumSet.of(HttpMethod.GET);
    private final Map<String, String> bodies = new HashMap<String, String>();
    private final Map<String, Long> times = new HashMap<String, Long>();

    public synchronized void setEnabled(HttpMethod method, boolean enable) {
        if (enable) {
            enabled.add(method);
        } else {
            enabled.remove(method);
        }
    }

    /** The kept body, or null when the method is disabled or nothing fresh is kept. */
    public synchronized String get(HttpMethod method, String url) {
        String key = method + " " + url;
        Long time = times.get(key);
        if (!enabled.contains(method) || time == null || System.currentTimeMillis() - time > EXPIRY_MS) {
            return null;
        }
        return bodies.get(key);
    }

    public synchronized void put(HttpMethod method, String url, String body) {
        if (enabled.contains(method)) {
            String key = method + " " + url;
            bodies.put(key, body);
            times.put(key, System.currentTimeMillis());
        }
    }
}
