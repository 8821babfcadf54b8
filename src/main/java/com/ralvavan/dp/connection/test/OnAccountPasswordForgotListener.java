/*
 * Callback that receives only the ConnectionError outcome of a forgotten-password request.
 */
package com.ralvavan.dp.connection.test;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnAccountPasswordForgotListener
{
	void onAccountPasswordForgot(ConnectionError errorNumber);

}
