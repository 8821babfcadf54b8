/*
 * Static shortcuts to the cache and executor held by the application object of any context.
 */
package com.ralvavan.utils.greendroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;

/**
 * Access to what the {@link GDApplication} shares. The application of the context must be a
 * {@link GDApplication}.
 */
public class GDUtils {

	public static GDApplication getGDApplication(Context context) {
		// The cast throws ClassCastException when the application is not a GDApplication.
		return (GDApplication) context.getApplicationContext();
	}

	/**
	 * @return the memory cache of the loaded images, keyed by image identifier.
	 */
	public static LruCache<String, Bitmap> getImageCache(Context context) {
		return getGDApplication(context).getImageCache();
	}

	public static ExecutorService getExecutor(Context context) {
		return getGDApplication(context).getExecutor();
	}
}
