/*
 * Asks the PackageManager which activities resolve the intent with MATCH_DEFAULT_ONLY, the ones
 * startActivity can reach, and reports whether any exist.
 */
package com.ralvavan.utils.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent helpers.
 */
public class IntentSupport {

	/**
	 * @return true if an activity of the device can handle the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
