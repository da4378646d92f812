/*
 * A lazily created singleton wrapping a Baidu LocationClient. Construction asks the client for
 * addresses, registers a listener that caches the latest non-empty city name in a volatile field,
 * and starts locating. getCity reads that cache from any thread. stop halts the client but keeps
 * the instance, so getInstance afterwards returns the same stopped object.
 */
package com.lx.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：单例，创建时开始定位，记下定位到的城市名。
 */
public class Location {

	private static Location instance;

	private LocationClient mLocationClient;
	private volatile String city;

	private Location(Context context) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		// 要地址，才有城市名
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A fix without a city keeps the earlier name, so once a city is known getCity
				// never returns null again.
				if (location != null && !TextUtils.isEmpty(location.getCity())) {
					city = location.getCity();
				}
			}
		});
		mLocationClient.start();
	}

	/**
	 * The client keeps the context from the first call; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized Location getInstance(Context context) {
		if (instance == null) {
			instance = new Location(context);
		}
		return instance;
	}

	/**
	 * 当前定位城市名，如“广州市”；还没定位到城市时为null
	 */
	public String getCity() {
		return city;
	}

	/**
	 * 停止定位
	 */
	public void stop() {
		mLocationClient.stop();
	}
}
