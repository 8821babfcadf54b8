package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.Map;

/**
 * The listener class for events in {@link KioskKitConnection}
 *
 */
public interface KioskKitConnectionListener {
	
	/**
	 * Callback invoked by the instance of {@link KioskKitConnection} when the user has logged
	 * in successfully using its credentials, related to an Advantage card instead of email and
	 * password.
	 * 
	 * @param kioskKitConnection  The {@link KioskKitConnection} instance calling the listener.
	 * @param profilId The ID of the unique user profile once logged in.
	 * @param connectionError the connection error in case of failed login process, <b>null</b> otherwise.
	 */
	public void onAccountLinked(KioskKitController kioskKitConnection, String profilId,
	                            ConnectionError connectionError);
	
	/**
	 * Callback invoked after the Advantage number entered by the user has been tested to know
	 * if it exist on the server so the Advantage number is valid.
	 * 
	 * @param kioskKitConnection  The {@link KioskKitConnection} instance calling the listener.
	 * @param connectionError the connection error in case of problem with the Advantage number,
	 * 		  <b>null</b> otherwise.
	 */
	public void onAdvantageNumberTested(KioskKitController kioskKitConnection,
	                                    ConnectionError connectionError);
	
	/**
	 * Callback invoked by the instance of {@link KioskKitConnection} when the user creating its
	 * own account has logged in successfully.
	 * 
	 * @param kioskKitConnection  The {@link KioskKitConnection} instance calling the listener.
	 * @param connectionError the connection error in case of failed login process, <b>null</b> otherwise.
	 */
	public void onAccountCreated(KioskKitController kioskKitConnection, 
			ConnectionError connectionError);
	
	/**
	 * Callback invoked by the instance of {@link KioskKitConnection} when the user ask to do
	 * a password recovery after a request of a new one with a dedicated email sent on its mail box.
	 * 
	 * @param kioskKitConnection  The {@link KioskKitConnection} instance calling the listener.
	 * @param connectionError the request error, <b>null</b> otherwise.
	 */
	public void onForgottenParswordRequestSent(KioskKitController kioskKitConnection, 
			ConnectionError connectionError);
	
	/**
	 * Callback invoked by the instance of {@link KioskKitConnection} when the user ask to unlink
	 * its account.
	 * 
	 * @param kioskKitConnection  The {@link KioskKitConnection} instance calling the listener.
	 * @param connectionError the request error, <b>null</b> otherwise.
	 */
	public void onAccountUnlinked(KioskKitController kioskKitConnection, 
			ConnectionError connectionError);
	
	/**
	 * <p>Callback invoked by the instance of {@link KioskKitConnection} when the user ask to get
	 * information related to its current profile.</p>
	 * <p>The information returned is a Map composed by <b>key - value</b> attributes that are put by
	 * the application provider.</p>
	 * 
	 * @param kioskKitConnection  The {@link KioskKitConnection} instance calling the listener.
	 * @param connectionError the request error, <b>null</b> otherwise.
	 * @param information The information returned to caller.
	 */
	public void onInformationsGot(KioskKitController kioskKitConnection,
	                              ConnectionError connectionError,
	                              Map<String, String> information);
	
	/**
	 * Callback invoked by the instance of {@link KioskKitConnection} when the user ask to know if
	 * the given profile ID exist.
	 * 
	 * @param kioskKitConnection  The {@link KioskKitConnection} instance calling the listener.
	 * @param isAccountFounded <b>true</b> if the account can be founded, <b>false</b> otherwise.
	 */
	public void onAccountFounded(KioskKitController kioskKitConnection, boolean isAccountFounded);
}
