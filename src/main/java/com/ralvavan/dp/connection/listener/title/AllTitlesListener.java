package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;

import java.util.List;

/**
 * Listener that you must implement to get the answer of the all-titles request.
 */
public interface AllTitlesListener {

	/**
	 * Called when the get information about all the titles is done.
	 * 
	 * @param titles the titles, empty on error
	 * @param error return the ConnectionError when a problem appears during synchronization
	 */
	void onAllTitlesFinished(List<TitleInfo> titles, ConnectionError error);
}
