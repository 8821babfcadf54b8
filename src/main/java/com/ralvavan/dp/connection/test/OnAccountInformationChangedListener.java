/*
 * Callback that receives only the ConnectionError outcome of an account information change.
 */
package com.ralvavan.dp.connection.test;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnAccountInformationChangedListener
{
	void onAccountInformationChanged(ConnectionError errorNumber);
}
