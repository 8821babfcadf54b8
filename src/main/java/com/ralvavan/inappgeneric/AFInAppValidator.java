package com.ralvavan.inappgeneric;

import android.content.Context;

/**
 * 
 * Abstract superclass for the Validator used in the Store InApp process  
 *
 */
public abstract class AFInAppValidator {

	private ValidationListener _validationListener;
	private StoreAvailabilityListener _storeAvailabilityListener;
	protected Context _context;

	public AFInAppValidator(Context context) {
		this._context = context;
	}

	/**
	 * set the listener for the validation result delegate
	 * @param listener
	 */
	public void setListener(ValidationListener listener) {
		_validationListener = listener;
	}

	public ValidationListener getListener() {
		return _validationListener;
	}

	/**
	 * set a listener to notify the AFInAppManagerFactory of the determined store Availability 
	 * @param listener
	 */
	public void setAvailabilityListener(StoreAvailabilityListener listener) {
		this._storeAvailabilityListener = listener;
	}

	public StoreAvailabilityListener getAvailabilityListener() {
		return _storeAvailabilityListener;
	}

	/**
	 * Throws NullPointerException if no availability listener was set; the factory sets itself
	 * before building a manager.
	 */
	public void onStoreAvailabilityChange(AFInAppManager storeManager, boolean isAvailable) {
		_storeAvailabilityListener.onStoreAvailabilityChange(storeManager,isAvailable);
	}

	/**
	 * data to be received after validation response from the validator
	 */
	public static enum ValidationResponse {
		/**
		 * RESULT_SERVICE_UNAVAILABLE lets listeners tell a validator outage from a refused
		 * receipt.
		 */
		RESULT_OK,
		RESULT_NOT_OK,
		RESULT_SERVICE_UNAVAILABLE,
	}

	/**
	 * 
	 * Delegate Listener for the Validator responses..
	 *
	 */
	public static interface ValidationListener  {

		/**
		 * Callback delegation of the Purchase Request validation
		 * @param productId
		 * @param purchaseRequestId
		 * @param receipt
		 * @param response
		 */
		void onResquestValidated(String productId,
								 String purchaseRequestId,
								 String receipt,
								 ValidationResponse response);
		
		/**
		 * Callback delegation of the Restore Transaction validation 
		 * @param productId
		 * @param purchaseRequestId
		 * @param receipt
		 * @param response
		 */
		void onRestoreValidated(String productId,
								String purchaseRequestId,
								String receipt,
								ValidationResponse response);
	}
	
	/**
	 * 
	 * Delegate Listener for notifying the AFInAppManagerFactory.
	 *
	 */
	public interface StoreAvailabilityListener {
		
		/**
		 * Callback delegation when the validator determines the store Availability
		 * @param isAvailable
		 */
		public void onStoreAvailabilityChange(AFInAppManager storeManager, boolean isAvailable);
	}

	/**
	 * Abstract signature for validating a store representation of programmatic request 
	 * @param productId
	 * @param purchaseRequestId
	 * @param receipt
	 */
	public abstract boolean requestShouldBeValidated(String productId, String purchaseRequestId, String receipt);


	/**
	 * Determines if the application is configured to load inApp features
	 */
	public abstract boolean shouldSupportInnApp();


}
