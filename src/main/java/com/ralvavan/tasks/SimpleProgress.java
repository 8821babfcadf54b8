/*
 * Holds a title, a message and a percentage given at construction, with getters only.
 */
package com.ralvavan.tasks;

/**
 * Progress payload of a {@link Task}: a title, a message and a percentage.
 */
public class SimpleProgress {

	private String _title;
	private String _message;
	/**
	 * The int from the constructor is boxed, so getProgress never returns null for an object built
	 * here.
	 */
	private Integer _progress;

	public SimpleProgress(String title, String message, int progress) {
		_title = title;
		_message = message;
		_progress = progress;
	}

	public String getTitle() {
		return _title;
	}

	public String getMessage() {
		return _message;
	}

	/**
	 * @return the progress in percent.
	 */
	public Integer getProgress() {
		return _progress;
	}
}
