package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;

import java.util.List;

/**
 * Listener that you must implement to get the answer of the user-subscriptions request.
 */
public interface UserSubscriptionsListener {

	/**
	 * Called when the get information about the current subscriptions of the user is done.
	 * 
	 * @param titleId the id of the title
	 * @param products the subscription products the user holds for this title
	 * @param error return the ConnectionError when a problem appears
	 */
	void onUserSubscriptionsFinished(String titleId, List<ProductInfo> products, ConnectionError error);
}
