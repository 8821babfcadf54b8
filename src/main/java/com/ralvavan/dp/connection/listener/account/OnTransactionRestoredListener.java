package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener that you must implement to get the answer of the restore request.
 */
public interface OnTransactionRestoredListener {

	/**
	 * Called when the restoration of a transaction is done.
	 * 
	 * @param error return the ConnectionError when a problem appears
	 * @param payload the payload given with the restored receipt
	 */
	void onTransactionRestored(ConnectionError error, String payload);
}
