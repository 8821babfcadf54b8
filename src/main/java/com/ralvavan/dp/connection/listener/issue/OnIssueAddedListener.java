package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener that you must implement to get the answer of the add-issue request.
 */
public interface OnIssueAddedListener {

	/**
	 * Called when adding an issue to the current account is done.
	 * 
	 * @param issueId the id of the issue
	 * @param error return the ConnectionError when a problem appears
	 * @param requestId the purchase request id, if any
	 */
	void onIssueAdded(String issueId, ConnectionError error, String requestId);
}
