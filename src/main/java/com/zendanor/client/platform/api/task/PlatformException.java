package com.zendanor.client.platform.api.task;

/**
 * A request to the store that got no answer: no connection, or an HTTP error status.
 */
public class PlatformException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}
}
