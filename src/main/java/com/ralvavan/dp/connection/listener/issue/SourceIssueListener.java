/*
 * Callback contract fired once an issue's source download ends, handing over the issue id, the
 * downloaded URL, the local path where the source was stored and a ConnectionError describing any
 * failure.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface SourceIssueListener {
	
	/**
	 * Function that is called when the source of an issue has been downloaded.
	 * 
	 * @param issueIdentifier
	 * 		The id of the issue
	 * @param url
	 * 		the url of the issue source that was downloaded. You can then find your issue source in the storage path.
	 * @param storagePath
	 * 		The path to the issue source
	 * @param error
	 * 		Error object containing possible errors.
	 */
	public void onIssueSourceFinished(String issueIdentifier, String url, String storagePath, ConnectionError error);
}
