/*
 * Checked exception with an optional detail message, adding no fields or behavior to Exception.
 */
package com.ralvavan.dp.reader.f.exception;

public class PasswordException extends Exception {
    private static final long serialVersionUID = 7677693059429599922L;

    public PasswordException() {
	super();
    }

    public PasswordException(String detailMessage) {
	super(detailMessage);
    }
}
