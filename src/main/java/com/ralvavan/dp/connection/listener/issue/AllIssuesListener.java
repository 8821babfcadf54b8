package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

/**
 * Listener that you must implement to get the answer of the issues-of-a-title request.
 */
public interface AllIssuesListener {

	/**
	 * Called when the get information about the issues of a title is done.
	 * 
	 * @param titleId the id of the title
	 * @param issues the issues of the title
	 * @param error return the ConnectionError when a problem appears during synchronization
	 */
	void onAllIssuesFinished(String titleId, List<IssueInfo> issues, ConnectionError error);
}
