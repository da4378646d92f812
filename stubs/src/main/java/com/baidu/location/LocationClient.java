// Stand-in for the Baidu location SDK's client, as on a device with no position fix: it starts and
// stops, but never reports a location to its listener. Local, no network; only the members the app
// calls.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}
}
