/*
 * Scales the image to fit inside the view's padded content area, centred horizontally and resting
 * on the bottom edge, by switching to a matrix scale type and rebuilding the matrix. Every path
 * that can change the drawable, the view frame or the enable flag ends in applyFitBottom. That
 * method does nothing until a drawable with an intrinsic size and a positive content area both
 * exist.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * {@link AsyncImageView} that, when fit bottom is enabled (the default), scales its image to fit
 * inside the view, centered horizontally and aligned on the bottom edge.
 */
public class FitBottomImageView extends AsyncImageView {

	private boolean _enableFitBottom = true;
	private Matrix _matrix = new Matrix();

	public FitBottomImageView(Context context) {
		super(context);
		applyFitBottom();
	}

	public FitBottomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFitBottom();
	}

	public FitBottomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFitBottom();
	}

	/**
	 * @param enable : true to fit the image at the bottom of the view; false leaves the scale
	 *            type to the caller
	 */
	public void setEnableFitBottom(boolean enable) {
		// Turning the flag off stops further matrix updates but leaves the MATRIX scale type and
		// the last matrix in place.
		_enableFitBottom = enable;
		applyFitBottom();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		applyFitBottom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		applyFitBottom();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Layout calls setFrame for each new position or size, so the matrix follows the new
		// content area.
		boolean changed = super.setFrame(l, t, r, b);
		applyFitBottom();
		return changed;
	}

	private void applyFitBottom() {
		// Called from the super constructor before the fields are set
		if (!_enableFitBottom || _matrix == null) {
			return;
		}
		setScaleType(ScaleType.MATRIX);

		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}

		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Example: content 100x200, drawable 100x50 gives scale min(1, 4) = 1, dx = 0 and dy = 200
		// - 50 = 150, so the image sits on the bottom edge.
		float scale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
		float dx = (viewWidth - dw * scale) / 2f;
		float dy = viewHeight - dh * scale;

		_matrix.setScale(scale, scale);
		// Offsets are rounded to whole pixels.
		_matrix.postTranslate(Math.round(dx), Math.round(dy));
		setImageMatrix(_matrix);
	}
}
