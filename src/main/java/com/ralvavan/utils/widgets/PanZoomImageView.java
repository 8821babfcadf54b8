/*
 * Keeps a pan and zoom state (fitted size, zoom factor and top-left translation) and rebuilds the
 * image matrix from it in applyTransform, which every change ends with. Touch events go to a pinch
 * detector and, when no pinch is running, to a gesture detector for drags, flings and double taps.
 * Drags and fling ticks are first cut by applyLimitX and applyLimitY so the image stops at its
 * edges. A fling is an eased AnimationMultiple whose values are distances, applied as differences
 * between ticks. A new drawable or view size resets the zoom to the fitted, centred image, and
 * scroll bars drawn over the image follow each transform.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import android.widget.ImageView;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

/**
 * Image view that can be zoomed with two fingers, moved with one, and thrown (fling).
 * <p>
 * At scale 1 the whole image fits the view, centred ({@link #_fitImgWidth} wide); it can be
 * zoomed from there up to {@link #getMaxScale()}. A zoomed image can only be moved while it
 * still covers the view: an image smaller than the view on one axis stays centred on it. Scroll
 * bars show the visible part while it changes.
 * <p>
 * Coordinates: {@link #_finalMatrix} maps the image ({@link #_imgWidth} x {@link #_imgHeight})
 * onto the view.
 */
public class PanZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, AnimationMultiple.AnimationMultipleListener {

	/**
	 * Told when the image is tapped twice.
	 */
	public interface OnDoubleTapListener {
		public void onDoubleTap();
	}

	private static final String TAG = "PanZoomImageView";

	/**
	 * Duration of a fling in ms.
	 */
	private static final int FLING_DURATION = 1000;

	/**
	 * Size of the image, in its own pixels.
	 */
	protected int _imgWidth, _imgHeight;
	/**
	 * Width of the image on screen at scale 1 (fitted in the view).
	 */
	protected float _fitImgWidth;
	/**
	 * Zoom, 1 being the image fitted in the view.
	 */
	protected float _scale = 1f;
	/**
	 * Largest zoom.
	 */
	protected float maxScale = 2f;
	/**
	 * Image to view transform.
	 */
	protected Matrix _finalMatrix = new Matrix();

	/**
	 * Height on screen at scale 1, paired with _fitImgWidth.
	 */
	private float _fitImgHeight;
	/**
	 * View position of the image's top-left corner; applyTransform clamps both values to the
	 * image's limits.
	 */
	private float _translateX;
	private float _translateY;
	/**
	 * Set by applySize: a new drawable then keeps the image size and the pan and zoom, and is only
	 * stretched onto that size.
	 */
	private boolean _explicitSize = false;

	/**
	 * Drawable to view: the drawable scaled to the image size, followed by _finalMatrix.
	 */
	private Matrix _imageMatrix = new Matrix();
	/**
	 * Reused by getVisibleRect to hold the inverse of _finalMatrix.
	 */
	private Matrix _inverseMatrix = new Matrix();

	private ScaleGestureDetector _scaleGestureDetector;
	private GestureDetector _gestureDetector;
	private OnDoubleTapListener _onDoubleTapListener;

	private AnimationMultiple _flingAnimation;
	/**
	 * Fling values reached at the previous tick, so each tick moves by the difference only.
	 */
	private float _lastFlingX;
	private float _lastFlingY;

	private ScrollBarDrawable _horizontalScrollBar;
	private ScrollBarDrawable _verticalScrollBar;

	public PanZoomImageView(Context context) {
		super(context);
		super.setScaleType(ScaleType.MATRIX);

		_scaleGestureDetector = new ScaleGestureDetector(context, this);
		_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// A finger going down stops a running fling so the finger takes over.
				stopAnimationFling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are old position minus new, hence the negation; at an edge both
				// are 0, false is returned and the parent is not blocked from taking the gesture.
				float dx = applyLimitX(-distanceX);
				float dy = applyLimitY(-distanceY);
				if (dx != 0 || dy != 0) {
					move(dx, dy);
					applyTransform();
					// The parent must not take a gesture that moves the image.
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Every fling starts an animation, even when the image cannot move; each tick is
				// limited on its own.
				startAnimationFling(velocityX, velocityY);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (_onDoubleTapListener != null) {
					_onDoubleTapListener.onDoubleTap();
					return true;
				}
				return false;
			}
		});

		_flingAnimation = new AnimationMultiple();
		_flingAnimation.setAnimationEasing(Easing.CUBIC_OUT);
		_flingAnimation.addAnimationMultipleListener(this);

		// The bars are drawn by this view in onDraw, so only their invalidation is forwarded to
		// it.
		Drawable.Callback scrollBarCallback = new Drawable.Callback() {

			@Override
			public void invalidateDrawable(Drawable who) {
				invalidate();
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
			}

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
			}
		};
		_horizontalScrollBar = new ScrollBarDrawable(context, false);
		_horizontalScrollBar.shownAtStart(false);
		_horizontalScrollBar.setCallback(scrollBarCallback);
		_verticalScrollBar = new ScrollBarDrawable(context, true);
		_verticalScrollBar.shownAtStart(false);
		_verticalScrollBar.setCallback(scrollBarCallback);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other type is refused with a warning; the view always places its image with a
		// matrix.
		if (scaleType != ScaleType.MATRIX) {
			Log.w(TAG, "scale type " + scaleType + " ignored: a pan zoom image places its image itself");
		}
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Field initialisers have not run during the ImageView constructor, so a null matrix marks
		// that call.
		if (_finalMatrix == null) {
			// Called by the ImageView constructor
			return;
		}
		// Without an explicit size the image size follows the drawable, so a new drawable resets
		// the zoom to 1 and centres it; no drawable gives size 0, which blocks zooming.
		if (!_explicitSize) {
			if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
				setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			} else {
				setImageSize(0, 0);
			}
		} else {
			applyTransform();
		}
	}

	/**
	 * @param maxScale largest zoom, 1 being the image fitted in the view.
	 */
	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public float getMaxScale() {
		return maxScale;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		_onDoubleTapListener = listener;
	}

	/**
	 * Removes the image and its pan and zoom.
	 */
	public void reset() {
		stopAnimationFling();
		// Cleared first so that setImageDrawable(null) drops the image size to 0.
		_explicitSize = false;
		setImageDrawable(null);
		resetPanZoom();
	}

	/**
	 * Back to the whole image fitted in the view.
	 */
	public void resetPanZoom() {
		stopAnimationFling();
		_scale = 1f;
		// Order matters: centerImage uses the fitted size, and applyTransform uses both.
		computeFit();
		centerImage();
		applyTransform();
	}

	/**
	 * Sets the size of the image, when it differs from the size of its drawable (or there is no
	 * drawable).
	 */
	protected void applySize(int width, int height) {
		_explicitSize = true;
		setImageSize(width, height);
	}

	private void setImageSize(int width, int height) {
		_imgWidth = width;
		_imgHeight = height;
		_scale = 1f;
		computeFit();
		centerImage();
		applyTransform();
	}

	private void computeFit() {
		// Fitted size 0 blocks setScaleFactor until both the image and the view have a size.
		if (_imgWidth <= 0 || _imgHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
			_fitImgWidth = 0;
			_fitImgHeight = 0;
			return;
		}
		// Example: image 400x200, view 100x100 gives min(0.25, 0.5) = 0.25, so 100x50 on screen.
		float fitScale = Math.min(getWidth() * 1f / _imgWidth, getHeight() * 1f / _imgHeight);
		_fitImgWidth = _imgWidth * fitScale;
		_fitImgHeight = _imgHeight * fitScale;
	}

	private void centerImage() {
		// Continuing the example at scale 1: translation (0, 25).
		_translateX = (getWidth() - _fitImgWidth * _scale) / 2f;
		_translateY = (getHeight() - _fitImgHeight * _scale) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new view size drops any pan and zoom and fits the image again.
		_horizontalScrollBar.setMaxRight(w);
		_horizontalScrollBar.setMaxBottom(h);
		_verticalScrollBar.setMaxRight(w);
		_verticalScrollBar.setMaxBottom(h);
		resetPanZoom();
	}

	/**
	 * @return the part of dx (view pixels) by which the image can move horizontally: 0 when it
	 *         is at its edge that way, or narrower than the view.
	 */
	protected float applyLimitX(float dx) {
		return applyLimit(dx, _translateX, _fitImgWidth * _scale, getWidth());
	}

	/**
	 * @return the part of dy (view pixels) by which the image can move vertically.
	 */
	protected float applyLimitY(float dy) {
		return applyLimit(dy, _translateY, _fitImgHeight * _scale, getHeight());
	}

	/**
	 * Example: view 100, shown image 200, translate -80, delta -50 gives target max(-100, min(0,
	 * -130)) = -100, so only -20 is returned.
	 */
	private static float applyLimit(float delta, float translate, float imageLength, float viewLength) {
		if (imageLength <= viewLength) {
			return 0;
		}
		float target = Math.max(viewLength - imageLength, Math.min(0, translate + delta));
		return target - translate;
	}

	/**
	 * Moves the image by dx, dy view pixels; {@link #applyTransform()} keeps it in its limits.
	 */
	protected void move(float dx, float dy) {
		// No clamping here; callers pass limited deltas, and applyTransform clamps anyway.
		_translateX += dx;
		_translateY += dy;
	}

	/**
	 * Zooms by ratio around the view point x, y, within the scale limits.
	 */
	protected void setScaleFactor(float ratio, float x, float y) {
		if (_fitImgWidth <= 0) {
			return;
		}
		float newScale = _scale * ratio;
		// A maxScale below 1 is treated as 1.
		float max = Math.max(1f, getMaxScale());
		if (newScale > max) {
			newScale = max;
		}
		if (newScale < 1f) {
			newScale = 1f;
		}
		float effectiveRatio = newScale / _scale;
		// Keeps the image point under x, y fixed. Example: x 50, translate 0, ratio 2 gives
		// translate -50, and image point 25 (at 50 before) is still at 50.
		_translateX = x - (x - _translateX) * effectiveRatio;
		_translateY = y - (y - _translateY) * effectiveRatio;
		_scale = newScale;
		applyTransform();
	}

	/**
	 * Keeps the image in its limits, and shows it with its pan and zoom.
	 */
	protected void applyTransform() {
		float displayedWidth = _fitImgWidth * _scale;
		float displayedHeight = _fitImgHeight * _scale;
		// An image no larger than the view on an axis is centred on it; a larger one is kept
		// covering the view.
		_translateX = limitTranslation(_translateX, displayedWidth, getWidth());
		_translateY = limitTranslation(_translateY, displayedHeight, getHeight());

		_finalMatrix.reset();
		if (_imgWidth > 0 && _imgHeight > 0) {
			// One uniform factor: fitted scale times zoom. Example: 400-wide image fitted to 100
			// at zoom 2 gives 200 wide, so s = 0.5.
			float s = displayedWidth / _imgWidth;
			_finalMatrix.setScale(s, s);
			_finalMatrix.postTranslate(_translateX, _translateY);
		}

		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && _imgWidth > 0) {
			// The drawable may be smaller than the image (a preview).
			_imageMatrix.setScale(_imgWidth * 1f / drawable.getIntrinsicWidth(), _imgHeight * 1f / drawable.getIntrinsicHeight());
			// Post-concatenation applies the drawable-to-image step first, then image to view.
			_imageMatrix.postConcat(_finalMatrix);
			setImageMatrix(_imageMatrix);
		}

		updateScrollBars(displayedWidth, displayedHeight);
		invalidate();
	}

	private static float limitTranslation(float translate, float imageLength, float viewLength) {
		if (imageLength <= viewLength) {
			return (viewLength - imageLength) / 2f;
		}
		return Math.max(viewLength - imageLength, Math.min(0, translate));
	}

	private void updateScrollBars(float displayedWidth, float displayedHeight) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		if (displayedWidth > getWidth()) {
			// Example: view 100, shown width 200 gives size 50; translate -50 gives value 50 / 100
			// = 0.5, the value running from 0 at the left edge to 1 at the right.
			_horizontalScrollBar.setSize((int) (getWidth() * getWidth() / displayedWidth + 0.5f));
			_horizontalScrollBar.setCurrentValue(-_translateX / (displayedWidth - getWidth()), true);
		} else {
			_horizontalScrollBar.hide();
		}
		if (displayedHeight > getHeight()) {
			_verticalScrollBar.setSize((int) (getHeight() * getHeight() / displayedHeight + 0.5f));
			_verticalScrollBar.setCurrentValue(-_translateY / (displayedHeight - getHeight()), true);
		} else {
			_verticalScrollBar.hide();
		}
	}

	/**
	 * Part of the image shown in the view, in image pixels.
	 */
	protected RectF getVisibleRect() {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		// When the matrix cannot be inverted, the rect is returned in view pixels.
		if (_finalMatrix.invert(_inverseMatrix)) {
			_inverseMatrix.mapRect(rect);
		}
		return rect;
	}

	/**
	 * Throws the image at the given speed (pixels per second); it slows down until it stops.
	 */
	protected void startAnimationFling(float velocityX, float velocityY) {
		stopAnimationFling();
		// With a cubic ease out, the start speed is 3 * distance / duration.
		float distanceX = velocityX * FLING_DURATION / 3000f;
		float distanceY = velocityY * FLING_DURATION / 3000f;
		// Reset so the first tick moves from the current position.
		_lastFlingX = 0;
		_lastFlingY = 0;
		_flingAnimation.startAnimation(0, distanceX, 0, distanceY, FLING_DURATION);
	}

	protected void stopAnimationFling() {
		if (_flingAnimation.isAnimationRunning()) {
			_flingAnimation.stopAnimation();
		}
	}

	/**
	 * Called when the finger leaves the view.
	 */
	protected boolean onUp() {
		// Hook for subclasses; onTouchEvent ignores its result.
		return false;
	}

	protected void drawScrollBars(Canvas canvas) {
		_horizontalScrollBar.draw(canvas);
		_verticalScrollBar.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawScrollBars(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_scaleGestureDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so a pinch does not also pan or fling.
		if (!_scaleGestureDetector.isInProgress()) {
			_gestureDetector.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			onUp();
		}
		// Every event is consumed so the rest of the gesture keeps arriving here.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		stopAnimationFling();
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The factor is relative to the previous event, so it multiplies the current zoom.
		setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		// Once the image reaches an edge the limited move is 0, and the remaining ticks leave it
		// in place.
		float dx = applyLimitX(values[0] - _lastFlingX);
		float dy = applyLimitY(values[1] - _lastFlingY);
		_lastFlingX = values[0];
		_lastFlingY = values[1];
		move(dx, dy);
		applyTransform();
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
	}
}
