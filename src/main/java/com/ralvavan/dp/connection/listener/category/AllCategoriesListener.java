package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;

import java.util.List;

/**
 * Listener that you must implement to get the answer of the all-categories request.
 */
public interface AllCategoriesListener {

	/**
	 * Called when the get information about all the categories is done.
	 * 
	 * @param categories the categories, empty on error
	 * @param error return the ConnectionError when a problem appears during synchronization. The info can be retrieve with the method ConnectionError.getMessage()
	 */
	void onAllCategoriesFinished(List<CategoryInfo> categories, ConnectionError error);
}
