/*
 * Callback that delivers account data as a string-keyed map plus the ConnectionError outcome.
 */
package com.ralvavan.dp.connection.test;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

public interface OnTestAdvantageNumberAccountListener
{
    void onTestAdvantageNumberInformation(HashMap<String, Object> account, ConnectionError errorNumber);

}
