/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: the observer base class that the app extends. PurchasingManager calls these
 * methods on the main thread with the answers of the sandbox store (SandboxStore).
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	/**
	 * @param context the app's context (the sandbox store needs none of it)
	 */
	public BasePurchasingObserver(Context context) {
	}

	/**
	 * Called once after registerObserver.
	 * @param isSandboxMode true when purchases go to the sandbox store (always, here)
	 */
	public abstract void onSdkAvailable(boolean isSandboxMode);

	public abstract void onGetUserIdResponse(GetUserIdResponse getUserIdResponse);

	public abstract void onItemDataResponse(ItemDataResponse itemDataResponse);

	public abstract void onPurchaseResponse(PurchaseResponse purchaseResponse);

	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
