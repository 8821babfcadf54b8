/*
 * Static wrappers that obtain the PreFroyoNotificationStyleDiscover instance for a context. One
 * only obtains it; the other also reads its title colour.
 */
package com.ralvavan.utils.notifications;

import android.content.Context;

import com.ralvavan.notifications.PreFroyoNotificationStyleDiscover;

/**
 * Notification style helpers, backed by {@link PreFroyoNotificationStyleDiscover}.
 */
public class NotificationUtils {

	/**
	 * Discovers the notification colours now, so later calls only read them.
	 */
	public static void extractInformations(Context context) {
		// The returned instance is discarded; only obtaining it matters here.
		PreFroyoNotificationStyleDiscover.getInstance(context);
	}

	public static int getNotificationTitleColor(Context context) {
		return PreFroyoNotificationStyleDiscover.getInstance(context).getTitleColor();
	}
}
