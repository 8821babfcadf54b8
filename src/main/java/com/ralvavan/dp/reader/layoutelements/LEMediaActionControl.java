package com.ralvavan.dp.reader.layoutelements;

/**
 * Controls of a media element, run by the media actions (start, pause, reset, toggle, go to).
 */
public interface LEMediaActionControl {

	public void startMedia();

	public void pauseMedia();

	/**
	 * Stops the media and puts it back at its beginning.
	 */
	public void resetMedia();

	/**
	 * Starts the media when it is not playing, pauses it otherwise.
	 */
	public void toggleMedia();

	/**
	 * Moves the media to the given position.
	 */
	public void goToMedia(int targetPosition);
}
