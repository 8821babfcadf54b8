/*
 * Checked exception with optional message, caught and logged by PDFContainer during page parsing
 * only.
 */
package com.ralvavan.dp.reader.f.exception;

public class ToBeContinuedException extends Exception {
    private static final long serialVersionUID = -8239562433766138401L;

    public ToBeContinuedException() {
	super();
    }

    public ToBeContinuedException(String detailMessage) {
	super(detailMessage);
    }
}
