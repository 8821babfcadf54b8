/*
 * Checked exception with an optional detail message and nothing beyond what Exception provides.
 */
package com.ralvavan.dp.reader.f.exception;

public class SearchNotFoundException extends Exception {
    private static final long serialVersionUID = 4946885427679704403L;

    public SearchNotFoundException() {
	super();
    }

    public SearchNotFoundException(String detailMessage) {
	super(detailMessage);
    }
}
