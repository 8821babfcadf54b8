/*
 * Draws a scroll bar thumb, as a handle image or a rounded rectangle, along one edge of its host
 * and animates its fading. Showing it sets the time at which the fade starts and posts a delayed
 * invalidation for that moment. From then on each draw computes the visibility from the uptime and
 * invalidates again until the visibility reaches zero. Setters that change the look invalidate,
 * through the main thread handler when called from another thread; the area size setters do not.
 */
package com.ralvavan.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.R;

/**
 * Scroll bar thumb drawn by its host view at the right edge (vertical) or the bottom edge
 * (horizontal) of an area of {@link #setMaxRight(int)} x {@link #setMaxBottom(int)} pixels.
 * <p>
 * The thumb is {@link #setSize(int)} pixels long and placed along the edge by a value between 0
 * (start) and 1 (end). Each shown change keeps it fully visible for a moment, then it fades out,
 * unless it is always visible. The fade is driven by {@link #invalidateSelf()}: the host must
 * install a {@link Drawable.Callback} that invalidates itself.
 */
public class ScrollBarDrawable extends Drawable {

	/**
	 * Draw styles, the same values as the animated image indicator styles.
	 */
	public static final int STYLE_NONE = 0;
	public static final int STYLE_DEFAULT = 1;
	public static final int STYLE_WHITE = 2;
	public static final int STYLE_BLACK = 3;

	/**
	 * Time in ms the thumb stays fully visible after a change, then the fade duration.
	 */
	private static final long SHOW_DURATION = 1000;
	private static final long FADE_DURATION = 400;

	private boolean _vertical;
	private int _style = STYLE_DEFAULT;
	private int _maxRight;
	private int _maxBottom;
	private int _requestedSize;
	private float _currentValue;

	private boolean _alwaysVisible = false;
	/**
	 * The thumb starts hidden: nothing is drawn until a shown change, or until the first draw when
	 * shownAtStart is set.
	 */
	private boolean _hidden = true;
	private boolean _shownAtStart = false;
	/**
	 * Lets the shownAtStart request act once, on the first draw after it is set.
	 */
	private boolean _firstDrawDone = false;
	/**
	 * Uptime at which the fade out starts.
	 */
	private long _fadeStartTime = 0;
	/**
	 * Extra alpha from setAlpha, multiplied by the visibility when drawing; storing it does not
	 * redraw.
	 */
	private int _alpha = 255;

	private int _thickness;
	private int _margin;
	private Drawable _handleHorizontal;
	private Drawable _handleVertical;
	private Paint _paint;
	private Rect _thumbRect = new Rect();
	private RectF _thumbRectF = new RectF();

	/**
	 * Bound to the main looper, so the delayed fade start and the cross-thread invalidations run
	 * on the UI thread.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());
	private Runnable _invalidateRunnable = new Runnable() {

		@Override
		public void run() {
			invalidateSelf();
		}
	};

	public ScrollBarDrawable(Context context, boolean vertical) {
		_vertical = vertical;
		// Thickness is 4 dips and the margin from the edge is 2 dips; at density 2 that is 8 and 4
		// pixels.
		_thickness = Pixels.convertDipsToPixels(context, 4);
		_margin = Pixels.convertDipsToPixels(context, 2);
		_handleHorizontal = context.getResources().getDrawable(R.drawable.scrollbar_handle_horizontal);
		_handleVertical = context.getResources().getDrawable(R.drawable.scrollbar_handle_vertical);
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * @param shown true to show the thumb when it is first drawn (it fades out afterwards).
	 */
	public void shownAtStart(boolean shown) {
		_shownAtStart = shown;
		// Resetting the flag lets the next draw apply the request even if drawing has already
		// happened.
		_firstDrawDone = false;
	}

	public void setVertical(boolean vertical) {
		_vertical = vertical;
		requestInvalidate();
	}

	public boolean isVertical() {
		return _vertical;
	}

	/**
	 * Width of the host area in pixels.
	 */
	public void setMaxRight(int maxRight) {
		_maxRight = maxRight;
	}

	/**
	 * Height of the host area in pixels.
	 */
	public void setMaxBottom(int maxBottom) {
		_maxBottom = maxBottom;
	}

	/**
	 * Length of the thumb in pixels.
	 */
	public void setSize(int size) {
		_requestedSize = size;
		requestInvalidate();
	}

	/**
	 * Length of the thumb as drawn: the requested size, at least twice the thickness, at most the
	 * length of the edge.
	 */
	public int getSize() {
		// A size of zero or below means the size is not known yet, and nothing is drawn then.
		if (_requestedSize <= 0) {
			return 0;
		}
		int size = Math.max(_requestedSize, 2 * _thickness);
		int length = _vertical ? _maxBottom : _maxRight;
		// With thickness 8, a request of 5 grows to 16, and on an edge of 10 pixels it shrinks to
		// 10; an unknown edge length of 0 leaves it unbounded.
		if (length > 0 && size > length) {
			size = length;
		}
		return size;
	}

	public int getRequestedSize() {
		return _requestedSize;
	}

	public boolean isSizeReady() {
		return _requestedSize > 0;
	}

	/**
	 * Shown position of the thumb.
	 */
	public void setCurrentValue(float value) {
		setCurrentValue(value, true);
	}

	/**
	 * @param value position between 0 (start of the edge) and 1 (end), clamped.
	 * @param show true to show the thumb (it fades out again after a moment).
	 */
	public void setCurrentValue(float value, boolean show) {
		// NaN is mapped to 0 as well, since every comparison with NaN is false and would let it
		// through.
		if (Float.isNaN(value) || value < 0) {
			value = 0;
		} else if (value > 1) {
			value = 1;
		}
		_currentValue = value;
		if (show) {
			show();
		} else {
			requestInvalidate();
		}
	}

	public void setAlwaysVisible(boolean alwaysVisible) {
		_alwaysVisible = alwaysVisible;
		requestInvalidate();
	}

	/**
	 * Hides the thumb at once, also when it is always visible, until the next shown change.
	 */
	public void hide() {
		_hidden = true;
		// Dropping the pending wake-up avoids a needless redraw at the old fade start.
		_handler.removeCallbacks(_invalidateRunnable);
		requestInvalidate();
	}

	/**
	 * @param style one of {@link #STYLE_NONE} (not drawn), {@link #STYLE_DEFAULT},
	 *            {@link #STYLE_WHITE}, {@link #STYLE_BLACK}.
	 */
	public void setStyle(int style) {
		_style = style;
		requestInvalidate();
	}

	public int getDrawStyle() {
		return _style;
	}

	private void show() {
		_hidden = false;
		// Each show pushes the fade start forward, so steady scrolling keeps the thumb fully
		// visible.
		_fadeStartTime = SystemClock.uptimeMillis() + SHOW_DURATION;
		_handler.removeCallbacks(_invalidateRunnable);
		// Wakes the host up when the fade has to start.
		_handler.postDelayed(_invalidateRunnable, SHOW_DURATION);
		requestInvalidate();
	}

	/**
	 * Invalidates on the UI thread: the hosts invalidate their view from the callback.
	 */
	private void requestInvalidate() {
		// Callbacks invalidate views, which must happen on the UI thread, so other threads go
		// through the handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidateSelf();
		} else {
			_handler.post(_invalidateRunnable);
		}
	}

	/**
	 * Visibility between 0 and 1 at the given time.
	 */
	private float computeVisibility(long now) {
		// Hidden wins over always visible, so hide() takes effect even then.
		if (_hidden) {
			return 0;
		}
		if (_alwaysVisible || now < _fadeStartTime) {
			return 1;
		}
		long elapsed = now - _fadeStartTime;
		if (elapsed >= FADE_DURATION) {
			return 0;
		}
		// The fade is linear: 100 ms into the 400 ms fade gives 1 - 100 / 400 = 0.75.
		return 1f - elapsed * 1f / FADE_DURATION;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!_firstDrawDone) {
			_firstDrawDone = true;
			if (_shownAtStart) {
				show();
			}
		}
		int size = getSize();
		// Nothing is drawn until the size and both area dimensions are known.
		if (_style == STYLE_NONE || size <= 0 || _maxRight <= 0 || _maxBottom <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		float visibility = computeVisibility(now);
		// Returning here also ends the invalidation loop once the fade has finished.
		if (visibility <= 0) {
			return;
		}

		if (_vertical) {
			// The thumb travels over the edge minus its own length: maxBottom 500, size 100 and
			// value 0.5 give top 200, so it spans 200 to 300.
			int top = (int) (_currentValue * (_maxBottom - size) + 0.5f);
			// The thumb is inset from the right edge by the margin: maxRight 320, thickness 8 and
			// margin 4 give left 308 and right 316.
			int left = _maxRight - _thickness - _margin;
			_thumbRect.set(left, top, left + _thickness, top + size);
		} else {
			int left = (int) (_currentValue * (_maxRight - size) + 0.5f);
			int top = _maxBottom - _thickness - _margin;
			_thumbRect.set(left, top, left + size, top + _thickness);
		}

		// Visibility 0.75 with alpha 255 gives 191; the plain styles draw at 70% of that, which is
		// 133.
		int alpha = (int) (visibility * _alpha + 0.5f);
		if (_style == STYLE_DEFAULT) {
			Drawable handle = _vertical ? _handleVertical : _handleHorizontal;
			handle.setBounds(_thumbRect);
			handle.setAlpha(alpha);
			handle.draw(canvas);
		} else {
			_paint.setColor(_style == STYLE_BLACK ? 0xFF000000 : 0xFFFFFFFF);
			_paint.setAlpha((int) (alpha * 0.7f));
			_thumbRectF.set(_thumbRect);
			canvas.drawRoundRect(_thumbRectF, _thickness / 2f, _thickness / 2f, _paint);
		}

		// While fading, asks the host for the next frame.
		if (!_alwaysVisible && now >= _fadeStartTime) {
			invalidateSelf();
		}
	}

	@Override
	public void setAlpha(int alpha) {
		_alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		_paint.setColorFilter(cf);
		_handleHorizontal.setColorFilter(cf);
		_handleVertical.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
