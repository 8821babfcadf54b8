/*
 * The categories NetworkUtils maps ConnectivityManager types into; OTHER covers any unmatched
 * type.
 */
package com.ralvavan.utils.net;

/**
 * Kind of network connection (see android.net.ConnectivityManager TYPE_*).
 */
public enum ConnectionType {
	MOBILE,
	WIFI,
	ETHERNET,
	WIMAX,
	BLUETOOTH,
	OTHER
}
