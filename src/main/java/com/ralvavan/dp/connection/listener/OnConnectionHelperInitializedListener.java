package com.ralvavan.dp.connection.listener;

/**
 * Listener alerted when the ConnectionHelper has read its certificate.
 */
public interface OnConnectionHelperInitializedListener {

	/**
	 * Called once the initialization of the ConnectionHelper is finished.
	 * 
	 * @param isInitialized true if the certificate was read and the helper can send requests
	 */
	void onConnectionHelperInitialized(boolean isInitialized);
}
