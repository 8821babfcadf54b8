/*
 * start posts a frame runnable on a shared main-looper Handler. Each onFrame eases the elapsed
 * fraction of the duration, writes every value between the from and to arrays into one shared
 * values array, notifies the listeners and posts itself again after the frame delay until the
 * fraction reaches 1. At that point reversed mode turns back once, loop mode starts over, and
 * otherwise the ended event is raised. _running gates every frame, so stopAnimation or a listener
 * can halt the run between frames. The same values array is passed to listeners on every frame, so
 * a listener must copy it to keep a snapshot.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralvavan.easing.Easing;

import java.util.ArrayList;

/**
 * Animates several float values at once from start values to end values over a duration,
 * through an {@link Easing} curve.<br>
 * The values are computed frame by frame on the UI thread and handed to the
 * {@link AnimationMultipleListener}s as a float array (values[i] follows track i).
 */
public class AnimationMultiple {

	/**
	 * Listener of the animation; every call is made on the UI thread with the animation as
	 * sender.
	 */
	public interface AnimationMultipleListener {
		void onAnimationMultipleStarted(Object sender);

		void onAnimationMultipleChanged(Object sender, float[] values);

		void onAnimationMultipleEnded(Object sender);
	}

	/**
	 * Bound to the main looper, so frames run on the UI thread whichever thread starts the
	 * animation.
	 */
	private static final Handler _handler = new Handler(Looper.getMainLooper());

	/**
	 * Delay between two frames in ms, shared by every animation.
	 */
	private static int _frameDelay = 1000 / 60;

	private ArrayList<AnimationMultipleListener> _listeners = new ArrayList<AnimationMultipleListener>();

	private Easing _easing = Easing.LINEAR;

	private float[] _from;
	private float[] _to;
	private float[] _values;
	private int _duration;

	private boolean _loop = false;
	private boolean _reversed = false;

	/**
	 * True while the values go back from the end values to the start values (reversed mode).
	 */
	private boolean _backward = false;
	private long _startTime;
	private boolean _running = false;

	private final Runnable _frameRunnable = new Runnable() {

		@Override
		public void run() {
			onFrame();
		}
	};

	public AnimationMultiple() {
	}

	/**
	 * Creates a one value animation run by {@link #startAnimation()}.
	 */
	public AnimationMultiple(float from, float to, int duration) {
		// A fresh one-element values array is made here and rewritten on every frame.
		setValues(new float[] { from }, new float[] { to }, new float[1], duration);
	}

	/**
	 * Sets the frame rate of all the animations.
	 */
	public static void setFrameRate(int fps) {
		// Example: 60 fps gives 16 ms, and 2000 fps gives 0, raised to 1 ms; an fps of 0 throws
		// ArithmeticException.
		_frameDelay = Math.max(1, 1000 / fps);
	}

	public void addAnimationMultipleListener(AnimationMultipleListener listener) {
		_listeners.add(listener);
	}

	public void setAnimationEasing(Easing easing) {
		_easing = easing;
	}

	/**
	 * Restarts the animation each time it ends, until it is stopped.
	 */
	public void setLoop(boolean loop) {
		_loop = loop;
	}

	/**
	 * Once the end values are reached, runs the values back to the start values before ending
	 * (or looping).
	 */
	public void setReversed(boolean reversed) {
		_reversed = reversed;
	}

	public boolean isAnimationRunning() {
		return _running;
	}

	/**
	 * Starts the animation with the values given to the constructor.
	 */
	public void startAnimation() {
		start();
	}

	public void startAnimation(float from, float to, int duration) {
		setValues(new float[] { from }, new float[] { to }, new float[1], duration);
		start();
	}

	/**
	 * Animates two values: values[0] from fromA to toA and values[1] from fromB to toB.
	 */
	public void startAnimation(float fromA, float toA, float fromB, float toB, int duration) {
		setValues(new float[] { fromA, fromB }, new float[] { toA, toB }, new float[2], duration);
		start();
	}

	/**
	 * Animates each value from[i] to to[i]; the current values are written into values and this
	 * array is the one handed to the listeners.
	 */
	public void startAnimation(float[] from, float[] to, float[] values, int duration) {
		// from and to are cloned, so later edits by the caller do not change the run, but values
		// is used as given and written on every frame.
		setValues(from.clone(), to.clone(), values, duration);
		start();
	}

	/**
	 * Stops the animation where it is; the ended event is not raised.
	 */
	public void stopAnimation() {
		_running = false;
		_handler.removeCallbacks(_frameRunnable);
	}

	/**
	 * Stops the frames at the current values; {@link #isAnimationRunning()} is false until the
	 * animation is started again.
	 */
	public void pauseAnimation() {
		stopAnimation();
	}

	/**
	 * Sets the values to their end values and hands them to the listeners.
	 */
	public void seekToEnd() {
		if (_values == null)
			return;
		// In reversed mode the run ends back on the start values. A running animation is not
		// stopped, so its next frame overwrites these values.
		float[] end = _reversed ? _from : _to;
		for (int i = 0; i < _values.length; i++)
			_values[i] = end[i];
		fireChanged();
	}

	private void setValues(float[] from, float[] to, float[] values, int duration) {
		_from = from;
		_to = to;
		_values = values;
		_duration = duration;
	}

	private void start() {
		// A pending frame of an earlier run is removed, so a restart never runs two frame chains
		// at once.
		_handler.removeCallbacks(_frameRunnable);
		// With no values set, as after the no-argument constructor, nothing starts and no event is
		// raised.
		if (_values == null)
			return;
		_backward = false;
		_running = true;
		_startTime = SystemClock.uptimeMillis();
		// The list is copied so a listener may add listeners during the call; the started event is
		// raised on the calling thread.
		for (AnimationMultipleListener l : new ArrayList<AnimationMultipleListener>(_listeners))
			l.onAnimationMultipleStarted(this);
		// A started listener may have called stopAnimation; then no frame is posted.
		if (_running)
			_handler.post(_frameRunnable);
	}

	private void onFrame() {
		if (!_running)
			return;
		long elapsed = SystemClock.uptimeMillis() - _startTime;
		// A zero or negative duration jumps straight to t = 1. Example: 250 ms of 1000 gives t =
		// 0.25, which LINEAR keeps at 0.25 and QUADRATIC_IN turns into 0.0625.
		float t = _duration <= 0 ? 1f : Math.min(1f, (float) elapsed / _duration);
		float e = _easing.ease(t);
		// When going backward the ends swap, so the same formula runs the values back.
		float[] from = _backward ? _to : _from;
		float[] to = _backward ? _from : _to;
		for (int i = 0; i < _values.length; i++)
			_values[i] = from[i] + (to[i] - from[i]) * e;
		fireChanged();
		// A changed listener may have stopped the animation; then nothing more is posted and no
		// ended event is raised.
		if (!_running)
			return;
		if (t < 1f) {
			_handler.postDelayed(_frameRunnable, _frameDelay);
			return;
		}
		// At t = 1, a reversed run going forward turns back; otherwise loop starts over from the
		// start values; otherwise the run ends. With both set, each cycle goes forward and then
		// backward.
		if (_reversed && !_backward) {
			_backward = true;
		}
		else if (_loop) {
			_backward = false;
		}
		else {
			// _running is cleared before the ended event, so isAnimationRunning is false inside it
			// and a listener may start a new run.
			_running = false;
			for (AnimationMultipleListener l : new ArrayList<AnimationMultipleListener>(_listeners))
				l.onAnimationMultipleEnded(this);
			return;
		}
		// Each leg gets its full duration, counted from now.
		_startTime = SystemClock.uptimeMillis();
		_handler.postDelayed(_frameRunnable, _frameDelay);
	}

	private void fireChanged() {
		for (AnimationMultipleListener l : new ArrayList<AnimationMultipleListener>(_listeners))
			l.onAnimationMultipleChanged(this, _values);
	}
}
