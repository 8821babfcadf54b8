/*
 * Stores a shadow size and colour through its setters and passes both, with each loaded bitmap, to
 * BitmapUtils.addShadow. Both are 0 until set, so set them before the loader calls processImage.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;

/**
 * {@link ImageProcessor} adding a drop shadow around the image (see
 * {@link BitmapUtils#addShadow(Bitmap, int, int)}).
 */
public class ShadowImageProcessor implements ImageProcessor {

	private int _shadowSize;
	private int _shadowColor;

	public ShadowImageProcessor() {
	}

	/**
	 * @param shadowSize : width of the shadow in pixels
	 */
	public void setShadowSize(int shadowSize) {
		_shadowSize = shadowSize;
	}

	/**
	 * @param shadowColor : color of the shadow (ARGB)
	 */
	public void setShadowColor(int shadowColor) {
		_shadowColor = shadowColor;
	}

	@Override
	public Bitmap processImage(Bitmap bitmap) {
		return BitmapUtils.addShadow(bitmap, _shadowSize, _shadowColor);
	}
}
