/*
 * Relays each result of the billing flow to whichever PurchaseObserver was registered last, which
 * is held in one static field. Every relay method reads the observer through a synchronized
 * getter, checks it for null and then calls the matching observer method outside the lock. A
 * result that arrives before any register, or after register(null), is therefore dropped silently.
 * The relays are package-private, and only register is public.
 */
package com.ralvavan.vending.inapp;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Hands what BillingService learns from the market and from the validator to the registered
 * PurchaseObserver. There is one observer at a time: each register replaces the previous one, so
 * results go to the manager created last.
 */
public class ResponseHandler {

	/**
	 * Shared by all threads and only written or read under the class lock, so a register on one
	 * thread is seen by relays on another.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	private static synchronized PurchaseObserver observer() {
		return sPurchaseObserver;
	}

	static void checkBillingSupportedResponse(boolean supported) {
		// The observer is copied into a local before the null check, so a concurrent register
		// cannot make it null between the check and the call. The call itself runs without the
		// lock held.
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onBillingSupported(supported);
		}
	}

	/**
	 * Starts the market's buy page of a purchase request.
	 */
	static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.startBuyPageActivity(pendingIntent, intent);
		}
	}

	static void serviceConnected(BillingService service) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onServiceConnected(service);
		}
	}

	/**
	 * Overloaded on the request type: a RequestPurchase result goes to onRequestPurchaseResponse,
	 * and the RestoreTransactions overload below goes to onRestoreTransactionsResponse.
	 */
	static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onRequestPurchaseResponse(request, responseCode);
		}
	}

	static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onRestoreTransactionsResponse(request, responseCode);
		}
	}

	/**
	 * The market sent signed purchase data.
	 */
	static void purchaseResponse(int startId, String signedData, String signature) {
		// startId, the signed data and its signature are passed on unchanged, and nothing is
		// checked here.
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onPurchaseStateChange(startId, signedData, signature);
		}
	}

	/**
	 * This method and the two after it report the validator's outcome for one product id:
	 * validated, not validated, or an error with a message.
	 */
	static void purchaseAveValidated(String productId) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onPurchaseAveValidated(productId);
		}
	}

	static void purchaseAveNOTValidated(String productId) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onPurchaseAveNOTValidated(productId);
		}
	}

	static void purchaseAveError(String productId, String message) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onPurchaseAveError(productId, message);
		}
	}
}
