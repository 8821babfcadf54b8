package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener that you must implement to get the answer of the account creation request.
 */
public interface OnAccountCreationListener {

	/**
	 * Called when the account creation is done.
	 * 
	 * @param error return the ConnectionError when a problem appears. The info can be retrieve with the method ConnectionError.getMessage()
	 */
	void onAccountCreationFinished(ConnectionError error);
}
