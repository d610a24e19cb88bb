package com.ralnetro.gcymobileclass.model;

/**
 * The server's answer to an api.php call: status "0" means success, message says why otherwise,
 * and data carries the payload.
 */
public class Result<T> {
	private String status;
	private String message;
	private T data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
