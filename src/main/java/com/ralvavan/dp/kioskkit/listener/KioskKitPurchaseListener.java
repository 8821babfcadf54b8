package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * The listener class for events in {@link KioskKitPurchase}.
 *
 */
public interface KioskKitPurchaseListener {
	/**
	 * Callback invoked when an issue has been purchased successfully.
	 * 
	 * @param KioskKitConnection The {@link KioskKitPurchase} instance calling the listener.
	 * @param issue The issue purchased successfully.
	 */
	public void onPurchaseSuccess(KioskKitController KioskKitConnection, Issue issue);
	
	/**
	 * Callback invoked when an issue has not been purchased successfully.
	 * 
	 * @param KioskKitConnection The {@link KioskKitPurchase} instance calling the listener.
	 * @param connectionError The connection error related to the purchase process.
	 */
	public void onPurchaseFailed(KioskKitController KioskKitConnection, ConnectionError connectionError);
}
