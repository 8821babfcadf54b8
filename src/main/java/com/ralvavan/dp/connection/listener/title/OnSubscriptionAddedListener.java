package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener that you must implement to get the answer of the subscribe request.
 */
public interface OnSubscriptionAddedListener {

	/**
	 * Called when adding a subscription to the current account is done.
	 * 
	 * @param titleId the id of the title
	 * @param subscriptionId the id of the subscription product
	 * @param error return the ConnectionError when a problem appears
	 * @param requestId the purchase request id, if any
	 */
	void onSubscriptionAdded(String titleId, String subscriptionId, ConnectionError error, String requestId);
}
