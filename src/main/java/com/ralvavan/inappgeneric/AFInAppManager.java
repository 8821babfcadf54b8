/*
 * Defines the store-neutral contract for in-app purchasing. Concrete store managers implement the
 * abstract purchase, restore, item-data and billing-support requests, and report outcomes through
 * the protected perform helpers. Each helper forwards to one of three optional listeners set by
 * the app and does nothing while that listener is unset, so events fired before registration are
 * dropped. The validator is kept for subclasses, and tester mode is a plain flag that
 * AFInAppManagerFactory sets right after creating a manager.
 */
package com.ralvavan.inappgeneric;

import android.content.Context;

import com.ralvavan.inappgeneric.model.ItemData;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 *
 *  Abstract superclass for the Store InApp Manager
 */
public abstract class AFInAppManager {
	/**
	 * Copied from the factory's tester-session flag at instantiation and exposed through
	 * isTesterMode.
	 */
	protected boolean _isTesterMode = false;
	protected AFInAppValidator _validator;
	protected ItemDataListener _itemDataListener;
	protected InAppBillingListener _inAppBillingListener;
	protected InAppBillingRestoreListener _inAppBillingRestoreListener;

	
	/**
	 * AFInAppManagerFactory looks this constructor up by reflection with exactly these parameter
	 * types, so each concrete manager must declare a constructor taking (Context,
	 * AFInAppValidator).
	 */
	public AFInAppManager(Context context, AFInAppValidator validator) {
		this._validator = validator;
	}

	public abstract void purchase(String productId, String purchaseRequestId);
	public abstract void purchase(String productId, String purchaseRequestId, HashMap<String,String> extraData);
	public abstract void purchase(String productId);
	public abstract void restoreTransactions();
	public abstract void checkPendingValidations();
	public abstract void requestIsBillingSupported();
	public abstract void runTest(String testName, String testReceipt);
	public abstract AFInAppValidator getValidator();
	public abstract void requestItemData(Set<String> productIdsToBeChecked);
	public abstract boolean isItemDataSupported();
	public abstract boolean canRestoreTransactions();
	public abstract AFInAppManagerFactory.InAppStoreProfile getInAppStoreProfile();

	public boolean isTesterMode() {
		return _isTesterMode;
	}

	public void setTesterMode(boolean isTesterMode) {
		this._isTesterMode = isTesterMode;
	}
	
	public void setInAppBillingListener(InAppBillingListener inAppBillingListener) {
		_inAppBillingListener = inAppBillingListener;	
	}
	
	public void setInAppBillingRestoreListener(InAppBillingRestoreListener inAppBillingRestoreListener) {
		_inAppBillingRestoreListener = inAppBillingRestoreListener;
	}

	public void setItemDataListener(ItemDataListener itemDataListener) {
		_itemDataListener = itemDataListener;
	}

	protected void performPurchaseInitiated(String productId, String purchaseRequestId) {
		if (_inAppBillingListener != null) _inAppBillingListener.inAppPurchaseInitiated(productId, purchaseRequestId);
	}

	protected void performPurchaseValidated(String productId) {
		if (_inAppBillingListener != null) _inAppBillingListener.inAppPurchaseValidated(productId);
	}

	protected void performPurchaseNOTValidated(String productId, String errorMsg) {
		if (_inAppBillingListener != null) _inAppBillingListener.inAppPurchaseNOTValidated(productId, errorMsg);
	}

	protected void performPurchaseRequestNOTSend(String productId, String errorMsg) {
		if (_inAppBillingListener != null) _inAppBillingListener.inAppPurchaseRequestNOTSend(productId, errorMsg);
	}

	/**
	 * Restore outcomes go to their own listener, separate from purchase outcomes, so a
	 * restore-only flow needs only setInAppBillingRestoreListener.
	 */
	protected void performRestoreValidated(String restoreId) {
		if (_inAppBillingRestoreListener != null) _inAppBillingRestoreListener.inAppRestoreValidated(restoreId);
	}

	protected void performRestoreNOTValidated(String restoreId, String errorMsg) {
		if (_inAppBillingRestoreListener != null) _inAppBillingRestoreListener.inAppRestoreNOTValidated(restoreId, errorMsg);
	}

	protected void performItemDataReceived(List<ItemData> itemsData){
		if(_itemDataListener != null) _itemDataListener.onItemDataReceived(itemsData);
	}

	/**
	 * Warnings travel through the purchase listener, so they are lost when only a restore or
	 * item-data listener is registered.
	 */
	protected void performWarning(String msg) {
		if (_inAppBillingListener != null) _inAppBillingListener.warning(msg);
	}

	public interface InAppBillingListener {
		void inAppPurchaseInitiated(String productId, String purchaseRequestId);
		void inAppPurchaseValidated(String productId);
		void inAppPurchaseNOTValidated(String productId, String errorMsg);
		void inAppPurchaseRequestNOTSend(String productId, String errorMsg);
		void warning(String msg);
	}

	public interface InAppBillingRestoreListener {
		void inAppRestoreValidated(String restoreId);
		void inAppRestoreNOTValidated(String restoreId, String errorMsg);
	}


	public interface ItemDataListener {
		void onItemDataReceived(List<ItemData> itemsData);
	}


}
