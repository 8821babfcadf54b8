package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Implement this class if you want to be notified of transactions restoration.
 *
 */
public interface OnAllTransactionsRestoredListener {
	/**
	 * Callback invoked with the status of transactions restore.
	 * 
	 * @param exception at null if no exception else the message.
	 */
	public void onAllTransactionsRestored(ConnectionError exception);
}
