package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * The listener class for events in {@link KioskKitSubscription}
 *
 */
public interface KioskKitSubscriptionListener {
	
	/**
	 * Callback invoked when an issue has been bought successfully via a subscription.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 */
	public void onSubscriptionSuccess(KioskKitController kioskKitConnection);
	
	/**
	 * Callback invoked when an issue has not been bought successfully via a subscription.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 * @param connectionError The connection error related to the subscription purchase process.
	 */
	public void onSubscriptionFailed(KioskKitController kioskKitConnection, ConnectionError connectionError);
	
	/**
	 * Callback invoked when the list of the issues included in the subscription is updated.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 */
	public void onSubscritionsUpdated(KioskKitController kioskKitConnection);
}
