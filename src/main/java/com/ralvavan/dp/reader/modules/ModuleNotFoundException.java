package com.ralvavan.dp.reader.modules;

/**
 * Raised when the reader needs a module (an Android library project) that is not in the
 * application.
 */
public class ModuleNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModuleNotFoundException(String message) {
		super(message);
	}
}
