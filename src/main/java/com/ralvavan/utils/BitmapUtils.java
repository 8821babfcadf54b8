/*
 * Decodes image files at a reduced size, draws a blurred shadow behind a bitmap and scales a
 * bitmap while freeing its source. The methods keep no state, and the caller owns each bitmap they
 * return.
 */
package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

	/**
	 * Decodes the image file, subsampled by a power of two so that its larger side is at most
	 * maxSize.
	 * 
	 * @throws IOException if the file cannot be decoded.
	 */
	public static Bitmap getOptimizedBitmap(String path, int maxSize) throws IOException {
		// A first pass reads only the dimensions, so no pixel memory is allocated; a file that is
		// not an image leaves them at zero or below.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			throw new IOException("Cannot decode the image " + path);

		int sampleSize = 1;
		int larger = Math.max(bounds.outWidth, bounds.outHeight);
		// Doubles until the larger side fits: 3000x2000 with maxSize 1000 tries 3000, then 1500,
		// then 750, and stops at sampleSize 4.
		while (larger / sampleSize > maxSize)
			sampleSize *= 2;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			throw new IOException("Cannot decode the image " + path);
		return bitmap;
	}

	/**
	 * @return a new bitmap, larger by shadowSize on each side, with src drawn in its middle over a
	 *         blurred shadow of the given colour; src is left as it is.
	 */
	public static Bitmap addShadow(Bitmap src, int shadowSize, int color) {
		Bitmap result = Bitmap.createBitmap(src.getWidth() + 2 * shadowSize, src.getHeight() + 2 * shadowSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(color);
		// The blur needs a positive radius, so with a zero size the shadow is drawn sharp, exactly
		// under src.
		if (shadowSize > 0)
			shadowPaint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL));
		// The alpha mask is drawn with shadowPaint, so it takes the shadow colour; it is freed
		// right after use.
		Bitmap alpha = src.extractAlpha();
		canvas.drawBitmap(alpha, shadowSize, shadowSize, shadowPaint);
		alpha.recycle();

		canvas.drawBitmap(src, shadowSize, shadowSize, null);
		return result;
	}

	/**
	 * Scales src to the given size and recycles src when a new bitmap was made.
	 */
	public static Bitmap createScaledBitmapNRecycle(Bitmap src, int width, int height, boolean filter) {
		Bitmap result = Bitmap.createScaledBitmap(src, width, height, filter);
		// createScaledBitmap can return src itself when no change is needed; recycling it then
		// would free the result.
		if (result != src)
			src.recycle();
		return result;
	}
}
