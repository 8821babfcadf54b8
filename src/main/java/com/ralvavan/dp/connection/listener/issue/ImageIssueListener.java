package com.ralvavan.dp.connection.listener.issue;

import java.util.HashMap;

/**
 * This interface is a listener, referring to issue covers download using an
 * url returned by the API.
 */
public interface ImageIssueListener {

	/**
	 * This function will be called when the download of an issue thumb
	 * finishes.
	 * 
	 * @param arguments
	 *            : the result of the thumb download.
	 */
	public void onIssueThumbFinished(HashMap<String, Object> arguments);

	/**
	 * This function will be called when the download of an issue mini thumb
	 * finishes.
	 * 
	 * @param arguments
	 *            : the result of the mini thumb download.
	 */
	public void onIssueMiniThumbFinished(HashMap<String, Object> arguments);

	/**
	 * This function will be called when the download of an issue summary image
	 * finishes.
	 * 
	 * @param arguments
	 *            : the result of the summary image download.
	 */
	public void onIssueSummaryFinished(HashMap<String, Object> arguments);
	
	/**
	 * This function will be called when the download of an issue preview image
	 * finishes.
	 * 
	 * @param arguments
	 *            : the result of the preview image download.
	 */
	public void onIssuePreviewFinished(HashMap<String, Object> arguments);
}
