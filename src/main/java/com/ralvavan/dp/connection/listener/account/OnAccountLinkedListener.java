package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener that you must implement to get the answer of the link request.
 */
public interface OnAccountLinkedListener {

	/**
	 * Called when linking the device with an account is done.
	 * 
	 * @param error return the ConnectionError when a problem appears. The info can be retrieve with the method ConnectionError.getMessage()
	 */
	void onAccountLinked(ConnectionError error);
}
