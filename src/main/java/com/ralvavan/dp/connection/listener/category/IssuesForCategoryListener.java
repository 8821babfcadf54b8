package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Listener that you must implement to get the answer of the issues-for-categories request.
 */
public interface IssuesForCategoryListener {

	/**
	 * Called when the get information about issues for the given category is done.
	 * 
	 * @param issues
	 * @param categories
	 * @param extras
	 * @param error return the ConnectionError when a problem appears during synchronization. The info can be retrieve with the method ConnectionError.getMessage()
	 */
	void onIssuesForCategoriesFinished(List<IssueInfo> issues, List<CategoryInfo> categories, HashMap<String, Object> extras, final ConnectionError error);
}
