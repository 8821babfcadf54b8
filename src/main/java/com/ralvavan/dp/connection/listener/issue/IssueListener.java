package com.ralvavan.dp.connection.listener.issue;

/**
 * This interface is a listener for all functions related to issues.
 */
public interface IssueListener extends OnIssueAddedListener, AllIssuesListener,
		MetadataIssueListener, ImageIssueListener, SourceIssueListener {
}
