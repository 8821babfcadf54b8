/*
 * Holds the outcome of one server call, set piece by piece through its setters. Nothing is checked
 * or derived here, so any field not set reads as null.
 */
package com.ralvavan.dp.connection;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * Response of the server to one request: its error (NoError on success), the data as received
 * (still sealed) and as opened, and the URL of the request.
 */
public class ConnectionResponse {

	private ConnectionError _connectionError;
	private HashMap<String, Object> _encryptedDataMap;
	private HashMap<String, Object> _decryptedDataMap;
	private String _urlRequest;

	public ConnectionResponse() {
	}

	public ConnectionError getConnectionError() {
		return _connectionError;
	}

	public void setConnectionError(ConnectionError connectionError) {
		_connectionError = connectionError;
	}

	/**
	 * @return the data of the response, opened; null when the response carried none
	 */
	public HashMap<String, Object> getDataMap() {
		// Gives the opened map only; the map as received is stored apart and has no getter.
		return _decryptedDataMap;
	}

	/**
	 * @param encryptedDataMap the data of the response as received
	 */
	public void setEncryptedDataMap(HashMap<String, Object> encryptedDataMap) {
		_encryptedDataMap = encryptedDataMap;
	}

	/**
	 * @param decryptedDataMap the data of the response, opened
	 */
	public void setDecryptedDataMap(HashMap<String, Object> decryptedDataMap) {
		_decryptedDataMap = decryptedDataMap;
	}

	public String getURLRequest() {
		return _urlRequest;
	}

	public void setURLRequest(String urlRequest) {
		_urlRequest = urlRequest;
	}
}
