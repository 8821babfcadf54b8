package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * Listener that you must implement to get the answer of the issue metadata request.
 */
public interface MetadataIssueListener {

	/**
	 * Called when the metadata request is done.
	 * 
	 * @param metadataInfo the information received
	 * @param error return the ConnectionError when a problem appears
	 */
	void onIssuesMetadataFinished(HashMap<String, Object> metadataInfo, ConnectionError error);
}
