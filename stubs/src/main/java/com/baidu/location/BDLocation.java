// Stand-in for the Baidu location SDK's location result: only the city, which the app reads.
package com.baidu.location;

public class BDLocation {

	private String city;

	public String getCity() {
		return city;
	}
}
