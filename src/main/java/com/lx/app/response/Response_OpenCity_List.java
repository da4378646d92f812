package com.lx.app.response;

import java.util.List;

/**
 * The codes of the cities where the service is open.
 */
public class Response_OpenCity_List extends Response {
	private List<String> citys;

	public List<String> getCitys() {
		return citys;
	}

	public void setCitys(List<String> citys) {
		this.citys = citys;
	}
}
