/*
 * Plays a pan and zoom between two frames by driving an AnimationMultiple from 0 to 1 and, on
 * every tick, interpolating the current relative frame and turning it into an image matrix. Frames
 * are stored either in view pixels or relative to the view, and getRelativeFrame converts them at
 * each use, so pixel frames only become usable once the view has a size. Changes of drawable,
 * size, frames or auto start all end in checkAutoStart, which starts the effect once
 * isKenBurnsReady holds. _started and _startWhenReady keep it from starting twice or losing an
 * early start request. Without a current frame the view falls back to the caller's scale type.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

import java.util.Random;

/**
 * Image view playing a Ken Burns effect: the image slowly moves and zooms from a start frame to
 * an end frame.
 * <p>
 * A frame is the rectangle the image fills, relative to the view: (0, 0, 1, 1) is the view
 * itself, (-0.2, 0, 1.3, 1) an image 1.5 times as wide as the view, shifted 0.2 view width to
 * the left. The frames are given relative ({@link #initWithStartEndRelativeFrames}), in view
 * pixels ({@link #initWithStartEndFrames}), or drawn at random from a zoom amplitude
 * ({@link #initWithAmplitude(float)}).
 * <p>
 * Once the image, the frames and the view size are known the effect is ready
 * ({@link #isKenBurnsReady()}); it then starts at once, after its delay, or by itself (auto
 * start). Until it starts the image shows its start frame, or the relative content rect.
 */
public class KenBurnsImageView extends ImageView implements AnimationMultiple.AnimationMultipleListener {

	/**
	 * The image covers the whole view (cropped), or the whole image is shown in the view.
	 */
	public static final int FIT_MODE_FILL = 0;
	public static final int FIT_MODE_FIT = 1;

	private static final String TAG = "KenBurnsImageView";

	/**
	 * Read only by prepareFrames, and only when no relative content rect is set.
	 */
	private int _fitMode = FIT_MODE_FILL;
	private Easing _easing = Easing.LINEAR;
	private boolean _autoStart = false;
	/**
	 * Delay and duration in ms.
	 */
	private long _delay = 0;
	private int _duration = 5000;

	/**
	 * Frame shown when no effect is set, relative to the view.
	 */
	private RectF _relativeContentRect;
	private RectF _startFrame;
	private RectF _endFrame;
	/**
	 * true when the start/end frames are in view pixels, false when relative to the view.
	 */
	private boolean _framesInPixels = false;
	/**
	 * Zoom amplitude of the random frames (0: not used).
	 */
	private float _amplitude = 0;
	/**
	 * Set once the random frames are drawn; a new drawable, fit mode or amplitude clears it so
	 * they are drawn again from the new input.
	 */
	private boolean _amplitudeFramesDone = false;
	/**
	 * Frame shown now, relative to the view (null: plain image view).
	 */
	private RectF _currentFrame;

	/**
	 * Scale type asked by callers, applied only while no frame is shown; while a frame is shown
	 * the real scale type is MATRIX.
	 */
	private ScaleType _scaleType = ScaleType.FIT_CENTER;
	private Matrix _matrix = new Matrix();
	private AnimationMultiple _animation;
	/**
	 * Set as soon as a start is asked, even while waiting on the delay, so checkAutoStart does not
	 * start again; cleared by reset, new frames, or a start that finds the view not ready.
	 */
	private boolean _started = false;
	/**
	 * true when asked to start before being ready: starts, without delay, once ready.
	 */
	private boolean _startWhenReady = false;
	private Random _random = new Random();

	/**
	 * Posted only by startDelayedAnimation, after removing any earlier post, and removed by every
	 * start and stop, so at most one delayed start is pending.
	 */
	private Runnable _startRunnable = new Runnable() {

		@Override
		public void run() {
			startAnimation();
		}
	};

	public KenBurnsImageView(Context context) {
		super(context);
		// Created after super(), so a null _animation tells the overrides below that they are
		// being called from the ImageView constructor.
		_animation = new AnimationMultiple();
		_animation.addAnimationMultipleListener(this);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (_animation == null) {
			// Called by the ImageView constructor
			super.setScaleType(scaleType);
			return;
		}
		// Kept for when no frame is shown.
		_scaleType = scaleType;
		// Applies the new type at once if no frame is shown now.
		updateImageMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (_animation == null) {
			// Called by the ImageView constructor
			return;
		}
		// A new image may have other proportions, so random frames are drawn again from it.
		_amplitudeFramesDone = false;
		prepareFrames();
		updateImageMatrix();
		checkAutoStart();
	}

	/**
	 * Frame shown when the effect is not playing, relative to the view.
	 */
	public void setRelativeContentRect(RectF relativeContentRect) {
		// Copies, so later changes to the caller's rect do not move the image; the shown frame
		// switches to it at once.
		_relativeContentRect = relativeContentRect != null ? new RectF(relativeContentRect) : null;
		_currentFrame = _relativeContentRect != null ? new RectF(_relativeContentRect) : null;
		updateImageMatrix();
	}

	/**
	 * Easing of the move: "linear", "easeIn", "easeOut", "easeInOut" (or their codes 0 to 3).
	 * Anything else is linear.
	 */
	public void setCurve(String curve) {
		_easing = Easing.LINEAR;
		if (curve == null) {
			return;
		}
		// Example: "Ease-In Out" becomes "easeinout".
		String name = curve.trim().toLowerCase().replace("_", "").replace("-", "").replace(" ", "");
		// The "inout" test must come first, since "easeinout" also ends with "out"; an empty name
		// falls through to linear without a warning.
		if (name.equals("3") || name.endsWith("inout")) {
			_easing = Easing.QUADRATIC_IN_OUT;
		} else if (name.equals("2") || name.endsWith("out")) {
			_easing = Easing.QUADRATIC_OUT;
		} else if (name.equals("1") || name.endsWith("in")) {
			_easing = Easing.QUADRATIC_IN;
		} else if (!name.equals("0") && !name.equals("linear") && name.length() != 0) {
			Log.w(TAG, "Unknown curve, linear used: " + curve);
		}
	}

	public void setAutoStart(boolean autoStart) {
		_autoStart = autoStart;
		checkAutoStart();
	}

	/**
	 * @param fitMode {@link #FIT_MODE_FILL} or {@link #FIT_MODE_FIT}: placement of the image for
	 *            the random frames.
	 */
	public void setFitMode(int fitMode) {
		_fitMode = fitMode;
		_amplitudeFramesDone = false;
	}

	/**
	 * @param delay in seconds, before the effect starts.
	 */
	public void setDelay(float delay) {
		// Example: 1.5 s gives 1500 ms; only a delay above zero is posted, so zero or negative
		// starts at once.
		_delay = (long) (delay * 1000);
	}

	/**
	 * @param duration in seconds, of the effect.
	 */
	public void setDuration(float duration) {
		// Example: 2.5 s gives 2500 ms, truncated to whole ms.
		_duration = (int) (duration * 1000);
	}

	/**
	 * @param startFrame, endFrame where the image lies in the view at the start and at the end,
	 *            in view pixels.
	 */
	public void initWithStartEndFrames(RectF startFrame, RectF endFrame) {
		_amplitude = 0;
		// Pixel frames are divided by the view size at each use, so they follow later size
		// changes.
		_framesInPixels = true;
		_startFrame = new RectF(startFrame);
		_endFrame = new RectF(endFrame);
		onFramesSet();
	}

	/**
	 * @param startFrame, endFrame where the image lies in the view at the start and at the end,
	 *            relative to the view size.
	 * @param showStartFrame true to show the start frame until the effect starts.
	 */
	public void initWithStartEndRelativeFrames(RectF startFrame, RectF endFrame, boolean showStartFrame) {
		_amplitude = 0;
		_framesInPixels = false;
		_startFrame = new RectF(startFrame);
		_endFrame = new RectF(endFrame);
		// Without showing the start frame the current frame is left as it is until the first
		// animation tick replaces it.
		if (showStartFrame) {
			onFramesSet();
		} else {
			_started = false;
			checkAutoStart();
		}
	}

	/**
	 * Draws the frames at random: from the image placed by the fit mode (or the relative content
	 * rect), to it zoomed by 1 + amplitude around a point of the view, or the other way round.
	 */
	public void initWithAmplitude(float amplitude) {
		// An amplitude of zero or less makes prepareFrames do nothing, so the frames stay null and
		// the effect never becomes ready.
		_amplitude = amplitude;
		_amplitudeFramesDone = false;
		// Frames are cleared so the effect is not ready until prepareFrames has both an image and
		// a view size.
		_startFrame = null;
		_endFrame = null;
		_framesInPixels = false;
		prepareFrames();
		onFramesSet();
	}

	private void onFramesSet() {
		_started = false;
		RectF start = getRelativeFrame(_startFrame);
		if (start != null) {
			_currentFrame = start;
		}
		updateImageMatrix();
		checkAutoStart();
	}

	/**
	 * true once the image, the frames and the view size are known.
	 */
	public boolean isKenBurnsReady() {
		Drawable drawable = getDrawable();
		// Frames only need to be non-null here; pixel frames can be converted because the size
		// check comes first.
		return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0 && _startFrame != null
				&& _endFrame != null;
	}

	/**
	 * Starts the effect now (once ready, if it is not yet).
	 */
	public void startAnimation() {
		removeCallbacks(_startRunnable);
		// Not ready: the request is kept and checkAutoStart, run after every change of image, size
		// or frames, starts it without delay once ready.
		if (!isKenBurnsReady()) {
			_started = false;
			_startWhenReady = true;
			return;
		}
		_startWhenReady = false;
		_started = true;
		// A running effect is stopped so it restarts from the start frame.
		if (_animation.isAnimationRunning()) {
			_animation.stopAnimation();
		}
		_animation.setAnimationEasing(_easing);
		// onAnimationMultipleChanged maps the animated value, run from 0 to 1, onto the frames.
		_animation.startAnimation(0f, 1f, _duration);
	}

	/**
	 * Starts the effect after its delay.
	 */
	public void startDelayedAnimation() {
		removeCallbacks(_startRunnable);
		// Marked started before the delay so a checkAutoStart during the wait does not start a
		// second time.
		_started = true;
		if (_delay > 0) {
			postDelayed(_startRunnable, _delay);
		} else {
			startAnimation();
		}
	}

	/**
	 * Stops the effect and goes back to its start frame.
	 */
	public void reset() {
		stopAnimation();
		_started = false;
		_startWhenReady = false;
		RectF start = getRelativeFrame(_startFrame);
		if (start != null) {
			_currentFrame = start;
		} else {
			// Without frames the view falls back to the content rect, or to a plain image when
			// there is none.
			_currentFrame = _relativeContentRect != null ? new RectF(_relativeContentRect) : null;
		}
		updateImageMatrix();
	}

	/**
	 * Stops the effect where it is; the current frame stays shown.
	 */
	public void stopAniamtionWithCurrent() {
		// Stopping does not touch _currentFrame, so the last interpolated frame stays shown.
		stopAnimation();
	}

	/**
	 * Frame shown now, relative to the view (null when the image is shown as a plain image).
	 */
	public RectF getCurrentFrame() {
		// Returns a copy, so callers cannot change the shown frame.
		return _currentFrame != null ? new RectF(_currentFrame) : null;
	}

	private void stopAnimation() {
		removeCallbacks(_startRunnable);
		if (_animation.isAnimationRunning()) {
			_animation.stopAnimation();
		}
	}

	private void checkAutoStart() {
		if (_started || !isKenBurnsReady()) {
			return;
		}
		// An explicit start request wins over auto start and skips the delay.
		if (_startWhenReady) {
			startAnimation();
		} else if (_autoStart) {
			startDelayedAnimation();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first time a size is known, the random frames can be drawn.
		prepareFrames();
		// While the effect runs the frame comes from the animation; before it starts, the start
		// frame is taken again, since pixel frames depend on the new size.
		if (_currentFrame == null || !_started) {
			RectF start = getRelativeFrame(_startFrame);
			if (start != null) {
				_currentFrame = start;
			}
		}
		updateImageMatrix();
		checkAutoStart();
	}

	/**
	 * Draws the random frames once the image and the view size are known.
	 */
	private void prepareFrames() {
		if (_amplitude <= 0 || _amplitudeFramesDone) {
			return;
		}
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() <= 0 || getHeight() <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF base;
		if (_relativeContentRect != null) {
			base = new RectF(_relativeContentRect);
		} else {
			base = computeFitFrame(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), getWidth(), getHeight(), _fitMode);
		}
		// Zoomed around a point of the middle of the view, so that a covered view stays covered.
		float focusX = 0.25f + 0.5f * _random.nextFloat();
		float focusY = 0.25f + 0.5f * _random.nextFloat();
		RectF zoomed = scaleFrame(base, 1f + _amplitude, focusX, focusY);
		// A coin toss picks zooming in or zooming out.
		if (_random.nextBoolean()) {
			_startFrame = base;
			_endFrame = zoomed;
		} else {
			_startFrame = zoomed;
			_endFrame = base;
		}
		_framesInPixels = false;
		_amplitudeFramesDone = true;
	}

	/**
	 * Frame of an image of imgWidth x imgHeight centred in a view of viewWidth x viewHeight,
	 * covering it (fill) or inside it (fit), relative to the view.
	 */
	static RectF computeFitFrame(int imgWidth, int imgHeight, int viewWidth, int viewHeight, int fitMode) {
		// Example: image 200x100 in view 100x100 gives scaleX 0.5, scaleY 1; fill takes 1, giving
		// (-0.5, 0, 1.5, 1); fit takes 0.5, giving (0, 0.25, 1, 0.75).
		float scaleX = viewWidth * 1f / imgWidth;
		float scaleY = viewHeight * 1f / imgHeight;
		// Any mode other than FIT_MODE_FIT fills.
		float scale = fitMode == FIT_MODE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
		float relWidth = imgWidth * scale / viewWidth;
		float relHeight = imgHeight * scale / viewHeight;
		float left = (1f - relWidth) / 2f;
		float top = (1f - relHeight) / 2f;
		return new RectF(left, top, left + relWidth, top + relHeight);
	}

	private static RectF scaleFrame(RectF frame, float scale, float focusX, float focusY) {
		// Each edge moves away from the focus by the scale, so the focus point stays where it is.
		return new RectF(focusX + (frame.left - focusX) * scale, focusY + (frame.top - focusY) * scale, focusX + (frame.right - focusX) * scale,
				focusY + (frame.bottom - focusY) * scale);
	}

	/**
	 * The frame relative to the view (null when it can not be known yet).
	 */
	private RectF getRelativeFrame(RectF frame) {
		if (frame == null) {
			return null;
		}
		if (!_framesInPixels) {
			return new RectF(frame);
		}
		// Pixel frames cannot be converted before layout gives the view a size.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		return new RectF(frame.left / getWidth(), frame.top / getHeight(), frame.right / getWidth(), frame.bottom / getHeight());
	}

	/**
	 * Draws the image in the current frame, or as a plain image view without one.
	 */
	private void updateImageMatrix() {
		Drawable drawable = getDrawable();
		if (_currentFrame == null || drawable == null || getWidth() <= 0 || getHeight() <= 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			// Only changed when it differs, to avoid a needless scale type change.
			if (super.getScaleType() != _scaleType) {
				super.setScaleType(_scaleType);
			}
			return;
		}
		if (super.getScaleType() != ScaleType.MATRIX) {
			super.setScaleType(ScaleType.MATRIX);
		}
		// Example: frame (-0.5, 0, 1.5, 1), view 100x100, drawable 200x100 gives scale (1, 1) and
		// translation (-50, 0).
		float left = _currentFrame.left * getWidth();
		float top = _currentFrame.top * getHeight();
		_matrix.reset();
		// X and Y are scaled separately, so a frame with other proportions than the image
		// stretches it.
		_matrix.setScale(_currentFrame.width() * getWidth() / drawable.getIntrinsicWidth(), _currentFrame.height() * getHeight() / drawable.getIntrinsicHeight());
		_matrix.postTranslate(left, top);
		setImageMatrix(_matrix);
		invalidate();
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		RectF start = getRelativeFrame(_startFrame);
		RectF end = getRelativeFrame(_endFrame);
		// Pixel frames before layout: nothing to draw yet.
		if (start == null || end == null) {
			return;
		}
		// Example: t = 0.5, start left 0, end left -0.25 gives left -0.125; every edge moves in a
		// straight line.
		float t = values[0];
		_currentFrame = new RectF(start.left + (end.left - start.left) * t, start.top + (end.top - start.top) * t, start.right + (end.right - start.right) * t,
				start.bottom + (end.bottom - start.bottom) * t);
		updateImageMatrix();
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
	}
}
