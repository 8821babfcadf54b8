/*
 * Checked exception with optional message, caught and logged in PDFContainer when parsing a page.
 */
package com.ralvavan.dp.reader.f.exception;

public class StatusException extends Exception {
    private static final long serialVersionUID = 4604677950781984397L;

    public StatusException() {
	super();
    }

    public StatusException(String detailMessage) {
	super(detailMessage);
    }
}
