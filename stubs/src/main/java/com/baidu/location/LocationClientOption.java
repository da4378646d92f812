// Stand-in for the Baidu location SDK's options: only the option the app sets; it changes nothing
// here.
package com.baidu.location;

public class LocationClientOption {

	public void setIsNeedAddress(boolean needAddress) {
	}
}
