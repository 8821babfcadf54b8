/*
 * Checked exception with an optional detail message, adding nothing to the Exception base class.
 */
package com.ralvavan.dp.reader.f.exception;

public class FileAccessException extends Exception {
    private static final long serialVersionUID = -5277884499218555829L;

    public FileAccessException() {
	super();
    }

    public FileAccessException(String detailMessage) {
	super(detailMessage);
    }
}
