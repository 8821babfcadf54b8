/*
 * Draws a translucent mask over the whole view except inside a path, then strokes that path as a
 * border, so one region stays uncovered. setRelativePathClip stores the unscaled path and copies
 * colors, widths and blur from a ReadingMotionDescription into the paints. It then builds the
 * drawn path. updateClip rebuilds that path from the stored one using the parent container's
 * current scale, and onSizeChanged repeats this whenever the view is resized. The description must
 * be set before updateClip runs, and setRelativePathClip assigns it first.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class ReadingMotionMask extends RemoveableLinearLayout
{
	private LayoutContainer _parent;
	private Constants.Size _size;
	private Path _originalPathClip;
	private Path _pathClip;
	private Paint clearPaint = new Paint();
	private Paint _maskPaint;
	private Paint _borderPaint;
	private Paint _gradientShadowPaint;
	private ReadingMotionDescription _readingMotionDesc;

	public ReadingMotionMask(Context context, LayoutContainer parent)
	{
		super(context);
		_parent = parent;
		buildUI();
	}

	protected void buildUI()
	{
		this.setBackgroundColor(Color.TRANSPARENT);
		_pathClip = null;
		// Width and height stay zero until the first onSizeChanged, so before that onDraw fills an
		// empty rectangle.
		_size = new Constants.Size(0, 0);
		clearPaint.setColor(Color.TRANSPARENT);

		_maskPaint = new Paint();
		_maskPaint.setColor(Color.argb(128, 255, 255, 255));

		_gradientShadowPaint = new Paint();
		_gradientShadowPaint.setColor(Color.BLACK);
		_gradientShadowPaint.setStyle(Paint.Style.STROKE);
		_gradientShadowPaint.setStrokeWidth(5);
		_gradientShadowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));

		_borderPaint = new Paint();
		_borderPaint.setColor(Color.BLACK);
		_borderPaint.setStyle(Paint.Style.STROKE);
		_borderPaint.setStrokeWidth(5);
	}

	/**
	 * Set Path clip for mask creation
	 * 
	 * @param originalPathClip
	 *            represents the relative position of clip
	 * @param readingMotionDescription
	 *            represents the reading motion description <code>null</code> will create a default reading motion desc
	 */
	public void setRelativePathClip(Path originalPathClip, ReadingMotionDescription readingMotionDescription)
	{
		// The path is kept unscaled so each rescale starts from it rather than compounding earlier
		// transforms.
		_originalPathClip = originalPathClip;

		if (readingMotionDescription == null)
		{
			_readingMotionDesc = ReadingMotionDescription.createReadingMotionDescription();
		}
		else
		{
			_readingMotionDesc = readingMotionDescription;
		}

		_maskPaint.setColor(_readingMotionDesc.getBackgroundColor());
		_gradientShadowPaint.setStrokeWidth(_readingMotionDesc.getBorderWidth());
		_gradientShadowPaint.setColor(_readingMotionDesc.getShadowColor());
		_gradientShadowPaint.setMaskFilter(new BlurMaskFilter(_readingMotionDesc.getShadowBlur(), BlurMaskFilter.Blur.OUTER));
		_gradientShadowPaint.setStrokeJoin(Paint.Join.ROUND);

		_borderPaint.setStrokeWidth(_readingMotionDesc.getBorderWidth());
		_borderPaint.setColor(_readingMotionDesc.getBorderColor());
		_borderPaint.setStrokeCap(Paint.Cap.ROUND);

		// Quality flags are turned off each time a new clip is set, so enableQuality must be
		// called afterwards to get anti-aliased edges.
		disableQuality();
		updateClip();
		invalidate();
	}

	public void removeClip()
	{
		// With both paths null, onDraw draws nothing and onSizeChanged skips rebuilding;
		// invalidate is not called here, so the old mask stays on screen until the next redraw.
		_pathClip = null;
		_originalPathClip = null;
	}

	protected void updateClip()
	{
		Matrix matrixClip = new Matrix();
		// Scaling is applied first and the shadow offset after, so the offset is in screen pixels:
		// with scale 2 and offset (3, 4), point (10, 10) maps to (23, 24).
		matrixClip.postScale((float) _parent.getScale(), (float) _parent.getScale());
		matrixClip.postTranslate(_readingMotionDesc.getShadowOffsetX(), _readingMotionDesc.getShadowOffsetY());
		// Copying leaves _originalPathClip untouched by the transform.
		_pathClip = new Path(_originalPathClip);
		_pathClip.transform(matrixClip);
	}

	public void enableQuality()
	{
		_gradientShadowPaint.setAntiAlias(true);
		_gradientShadowPaint.setFilterBitmap(true);
		_gradientShadowPaint.setDither(true);
		_borderPaint.setAntiAlias(true);
		_borderPaint.setFilterBitmap(true);
		_borderPaint.setDither(true);
	}

	public void disableQuality()
	{
		_gradientShadowPaint.setAntiAlias(false);
		_gradientShadowPaint.setFilterBitmap(false);
		_gradientShadowPaint.setDither(false);
		_borderPaint.setAntiAlias(false);
		_borderPaint.setFilterBitmap(false);
		_borderPaint.setDither(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		_size.width = w;
		_size.height = h;

		if (_originalPathClip != null)
		{
			updateClip();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (_pathClip != null)
		{
			// Subtracting the path from the clip keeps the fill out of its inside. Because the
			// border stroke is centred on the path and drawn under the same clip, only its outer
			// half shows, about 2.5 pixels for a width of 5.
			canvas.clipPath(_pathClip, Region.Op.DIFFERENCE);
			canvas.drawRect(0, 0, (float) _size.width, (float) _size.height, _maskPaint);
			canvas.drawPath(_pathClip, _borderPaint);
		}
	}
}
