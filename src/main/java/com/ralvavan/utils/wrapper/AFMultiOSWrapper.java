/*
 * Each method compares Build.VERSION.SDK_INT with the version that added an API and uses that API
 * only on that version or later. Older devices get the fallback instead. Nothing is kept between
 * calls.
 */
package com.ralvavan.utils.wrapper;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

/**
 * Static calls to APIs that only exist from a given Android version on. On older versions each
 * call falls back to the nearest older behaviour, or does nothing.
 */
public class AFMultiOSWrapper {

	/**
	 * Shows or dims/hides the status bar while the given view is shown (API 11+; nothing before).
	 */
	public static void setSystemUiStatusBarVisible(View view, boolean visible) {
		// From JELLY_BEAN, hiding sets FULLSCREEN together with LOW_PROFILE. From HONEYCOMB only
		// LOW_PROFILE is set, which dims the bar rather than hiding it. Below HONEYCOMB the view
		// is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Landscape following the sensor (both landscape sides) from API 9, plain landscape before.
	 */
	public static int getScreenOrientationLandscapeSensor() {
		// Returns an ActivityInfo orientation constant for the caller to pass to
		// setRequestedOrientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * Portrait following the sensor (both portrait sides) from API 9, plain portrait before.
	 */
	public static int getScreenOrientationPortraitSensor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * Memory class in megabytes: the large heap class from API 11, the normal class before.
	 */
	public static int getLargerMemoryClass(ActivityManager activityManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From HONEYCOMB this is the heap class a large-heap application would get, returned
			// even if the application never asked for a large heap.
			return activityManager.getLargeMemoryClass();
		}
		return activityManager.getMemoryClass();
	}

	/**
	 * Sets inPreferQualityOverSpeed (API 10+; ignored before).
	 */
	public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options options, boolean qualityOverSpeed) {
		// The field exists only from GINGERBREAD_MR1, and older versions leave the options as they
		// are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			options.inPreferQualityOverSpeed = qualityOverSpeed;
		}
	}
}
