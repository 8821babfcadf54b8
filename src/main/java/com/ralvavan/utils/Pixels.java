/*
 * Converts between dips and pixels using the display density of the context's resources.
 */
package com.ralvavan.utils;

import android.content.Context;

/**
 * Conversions between density independent pixels and screen pixels.
 */
public class Pixels {

	/**
	 * @return the number of pixels for the given dips on the screen of the context.
	 */
	public static int convertDipsToPixels(Context context, int dips) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest value: 3 dips at density 1.5 give 4.5 +
		// 0.5 = 5 pixels.
		return (int) (dips * density + 0.5f);
	}

	/**
	 * @return the number of dips for the given pixels on the screen of the context.
	 */
	public static int convertPixelsToDips(Context context, int pixels) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (pixels / density + 0.5f);
	}
}
