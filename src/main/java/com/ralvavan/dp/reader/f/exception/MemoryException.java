/*
 * Checked exception with optional message, caught in PDFContainer around native bridge calls.
 */
package com.ralvavan.dp.reader.f.exception;

public class MemoryException extends Exception {
    private static final long serialVersionUID = 9089324558358476427L;

    public MemoryException() {
	super();
    }

    public MemoryException(String detailMessage) {
	super(detailMessage);
    }
}
