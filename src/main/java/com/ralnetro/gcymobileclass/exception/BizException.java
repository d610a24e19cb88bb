/*
 * Carries the response code from a failed service call and classifies it as a server error (500 to
 * 599) or a client error (400 to 499); any other code matches neither.
 */
package com.ralnetro.gcymobileclass.exception;

public class BizException extends Exception {

	private static final long serialVersionUID = -1256276854614720821L;

	private int responseCode;

	public BizException(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean isServerError() {
		if (responseCode >= 500 && responseCode < 600) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isClientError() {
		if (responseCode >= 400 && responseCode < 500) {
			return true;
		} else {
			return false;
		}
	}

}
