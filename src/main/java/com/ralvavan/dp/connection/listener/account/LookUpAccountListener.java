package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener that you must implement to get the answer of the account lookup request.
 */
public interface LookUpAccountListener {

	/**
	 * Called when the lookup is done.
	 * 
	 * @param error NoError when the account exists, the reason otherwise
	 */
	void onLookUpAccountFinished(ConnectionError error);
}
