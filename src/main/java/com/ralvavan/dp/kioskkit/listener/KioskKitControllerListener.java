package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * The listener class for events in {@link KioskKitController}
 *
 */
public interface KioskKitControllerListener {
	
	/**
	 * Callback invoked by the {@link KioskKitController} when a request has been done
	 * and result in an authentication error.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 * @param connectionError The {@link ConnectionError} object containing information about the error.
	 */
	public void onLoginFailed(KioskKitController kioskKitConnection, ConnectionError connectionError);
	
	/**
	 * Callback invoked by the {@link KioskKitController} when a request has been done
	 * and result in an authentication success.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 */
	public void onLoginSuccess(KioskKitController kioskKitConnection);
	
	/**
	 * Callback invoked by the {@link KioskKitController} when an issue has been downloaded
	 * and/or unzipped.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 * @param issue The issue whose content's been updated.
	 */
	public void onIssueContentUpdated(KioskKitController kioskKitConnection, Issue issue);
	
	/**
	 * Callback invoked by the {@link KioskKitController} when an error occurred during any webservice call.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 * @param error The error that has occurred
	 */
	public void onError(KioskKitController kioskKitConnection, ConnectionError error);
	
	/**
	 * Callback invoked when the list of the issues Kiosk application is updated.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 */
	public void onIssueListUpdated(KioskKitController kioskKitConnection);
	
	/**
	 * Callback invoked when the purchase of a product has been completed.
	 * 
	 * @param kioskKitConnection The {@link KioskKitController} instance calling the listener.
	 * @param boughtIssue The {@link Issue} that has been purchased if it's a buy issue transaction,
	 * 					  <code>null</code> otherwise.
	 * @param receipt the JSON receipt returned by the store in case of the buy subscription transaction.
	 */
	public void onIssueBought(KioskKitController kioskKitConnection, Issue boughtIssue,
	                          String receipt);

    /**
     * Callback invoked after a request has been initiated and before to interface with the store.
     *
     * @param currentIssueLabel the label of the issue being purchased.
     * @param issueSKU the SKU of the issue being purchased.
     * @param accompanyingPurchaseIssue the issue sold in accompanying of the issue that
     * 				  is being bought.
     */
    public void onPurchaseRequestInitiated(final String currentIssueLabel,
                                           final String issueSKU,
                                           final Issue accompanyingPurchaseIssue);
}
