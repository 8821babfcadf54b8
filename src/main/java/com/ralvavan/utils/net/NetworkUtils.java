/*
 * Scans every network the ConnectivityManager reports and collects the kinds of the connected ones
 * into an EnumSet, so each kind appears once however many networks share it.
 */
package com.ralvavan.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.EnumSet;

/**
 * Network helpers.
 */
public class NetworkUtils {

	/**
	 * @return the kinds of the networks connected now, empty when the device is offline.
	 */
	@SuppressWarnings("deprecation")
	public static EnumSet<ConnectionType> getAvailableConnection(Context context) {
		// An empty set, never null, is returned when the service or the network list is
		// unavailable.
		EnumSet<ConnectionType> result = EnumSet.noneOf(ConnectionType.class);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return result;
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		if (infos == null)
			return result;
		for (NetworkInfo info : infos) {
			if (info == null || !info.isConnected())
				continue;
			// All mobile variants fold into MOBILE, so connected WIFI and MOBILE_HIPRI networks
			// give {MOBILE, WIFI}. Any type not listed becomes OTHER.
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				result.add(ConnectionType.MOBILE);
				break;
			case ConnectivityManager.TYPE_WIFI:
				result.add(ConnectionType.WIFI);
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				result.add(ConnectionType.ETHERNET);
				break;
			case ConnectivityManager.TYPE_WIMAX:
				result.add(ConnectionType.WIMAX);
				break;
			case ConnectivityManager.TYPE_BLUETOOTH:
				result.add(ConnectionType.BLUETOOTH);
				break;
			default:
				result.add(ConnectionType.OTHER);
				break;
			}
		}
		return result;
	}
}
