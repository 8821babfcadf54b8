/*
 * Checked exception holding an optional detail message and no extra state or behavior.
 */
package com.ralvavan.dp.reader.f.exception;

public class FormatException extends Exception {
    private static final long serialVersionUID = -8233216374385182599L;

    public FormatException() {
	super();
    }

    public FormatException(String detailMessage) {
	super(detailMessage);
    }
}
