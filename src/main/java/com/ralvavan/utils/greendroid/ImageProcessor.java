package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Transformation applied to an image once it is loaded and before it is cached and shown (see
 * {@link ImageLoader}).
 */
public interface ImageProcessor {

	/**
	 * @param bitmap : the loaded image
	 * @return the processed image (may be a new bitmap, the loader then recycles the original)
	 */
	Bitmap processImage(Bitmap bitmap);
}
