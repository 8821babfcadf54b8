/*
 * Checked exception with an optional detail message and no behavior beyond Exception.
 */
package com.ralvavan.dp.reader.f.exception;

public class ErrorException extends Exception {
    private static final long serialVersionUID = 5254980548302558473L;

    public ErrorException() {
	super();
    }

    public ErrorException(String detailMessage) {
	super(detailMessage);
    }
}
