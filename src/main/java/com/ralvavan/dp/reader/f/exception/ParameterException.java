/*
 * Checked exception with optional message, caught in PDFContainer when native page calls reject
 * arguments.
 */
package com.ralvavan.dp.reader.f.exception;

public class ParameterException extends Exception {
    private static final long serialVersionUID = -5078779351560862303L;

    public ParameterException() {
	super();
    }

    public ParameterException(String detailMessage) {
	super(detailMessage);
    }
}
