package com.lx.app.response;

/**
 * Base of the server's answers: status 1 = success, 2 = parameter error, other = failure.
 */
public class Response {
	private int status; // 1 success, 2 parameter error, other failure

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
