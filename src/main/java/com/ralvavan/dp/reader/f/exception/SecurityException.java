/*
 * Checked exception with optional message, distinct from the unchecked java.lang.SecurityException
 * of the same simple name.
 */
package com.ralvavan.dp.reader.f.exception;

public class SecurityException extends Exception {
    private static final long serialVersionUID = 52549548302558473L;

    public SecurityException() {
	super();
    }

    public SecurityException(String detailMessage) {
	super(detailMessage);
    }
}
