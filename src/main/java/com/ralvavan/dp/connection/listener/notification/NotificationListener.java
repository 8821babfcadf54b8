package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * This interface is a listener for the notification subscription functions.
 */
public interface NotificationListener {

	/**
	 * Called when subscribing to the notifications is done.
	 * 
	 * @param error return the ConnectionError when a problem appears
	 */
	void onNotificationSubscribed(ConnectionError error);

	/**
	 * Called when unsubscribing from the notifications is done.
	 * 
	 * @param error return the ConnectionError when a problem appears
	 */
	void onNotificationUnsubscribed(ConnectionError error);
}
