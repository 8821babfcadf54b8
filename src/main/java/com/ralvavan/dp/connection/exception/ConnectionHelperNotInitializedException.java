/*
 * Unchecked exception carrying only a message, raised for a request made before the helper
 * finished initializing; callers need not declare or catch it.
 */
package com.ralvavan.dp.connection.exception;

/**
 * Thrown when a request is made to the ConnectionHelper before its initialization succeeded.
 */
public class ConnectionHelperNotInitializedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConnectionHelperNotInitializedException(String message) {
		super(message);
	}
}
