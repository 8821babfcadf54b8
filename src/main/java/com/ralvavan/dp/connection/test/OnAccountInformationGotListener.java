/*
 * Callback that receives account information as a string-keyed map together with its
 * ConnectionError outcome.
 */
package com.ralvavan.dp.connection.test;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

public interface OnAccountInformationGotListener
{
	void onAccountInformationGot(HashMap<String, Object> accoutnInformation, ConnectionError errorNumber);
}
