package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener that you must implement to get the answer of a connection request.
 */
public interface OnConnectionEstablishedListener {

	/**
	 * Called when the connection with the server (the "hello" request) is done.
	 * 
	 * @param error NoError when a session is open, the reason otherwise. The info can be retrieve with the method ConnectionError.getMessage()
	 */
	void onConnectionEtablished(ConnectionError error);
}
