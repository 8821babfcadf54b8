/*
 * Tracks pending transaction restorations and tells one listener once none remain. getInstance
 * lazily creates the single shared instance, and each identifier must be registered with
 * addRestorationProcess before its end is reported through restorationProcessIsDone.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.OnAllTransactionsRestoredListener;

import java.util.ArrayList;

public class RestoreTransactionsController {
	private static RestoreTransactionsController _instance = null;
	
	private OnAllTransactionsRestoredListener _listener = null; 
	private ArrayList<String> transactionIdentifiers = new ArrayList<String>();
	
	public static RestoreTransactionsController getInstance() {
		if (_instance == null) {
			_instance = new RestoreTransactionsController();
		}
		return _instance;
	}
	
	private RestoreTransactionsController() {
	}
	
	public OnAllTransactionsRestoredListener getListener() {
		return _listener;
	}
	
	public void setListener(OnAllTransactionsRestoredListener listener) {
		_listener = listener;
	}
	
	public void addRestorationProcess(String identifier) {
		transactionIdentifiers.add(identifier);
	}
	
	/**
	 * error must not be null, since its type is read. A duplicate identifier needs one successful
	 * report per registration. An unknown identifier leaves the list unchanged, so the listener
	 * fires again if the list is already empty.
	 */
	public void restorationProcessIsDone(String identifier, ConnectionError error) {
		if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
			transactionIdentifiers.remove(identifier);
		} else {
			// On any error, drop every pending restoration so the listener is notified right away
			transactionIdentifiers.clear();
		}
		
		if (transactionIdentifiers.isEmpty() && _listener != null) {
			_listener.onAllTransactionsRestored(error);
		}
	}
}
