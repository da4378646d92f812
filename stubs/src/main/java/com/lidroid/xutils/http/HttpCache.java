// Replacement for xUtils 2's HttpCache, down to what the app's calls reach: the app turns the cache
// off for every request it sends (HttpUtil), so nothing is cached and HttpUtils always fetches.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpCache {

    public void setEnabled(HttpMethod method, boolean enable) {
    }
}
