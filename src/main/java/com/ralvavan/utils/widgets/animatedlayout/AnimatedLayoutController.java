/*
 * Fades a view's alpha with one AnimationMultiple and switches its visibility. show makes the view
 * VISIBLE and fades it toward 1. hide fades it toward 0, and the end callback then makes it GONE.
 * _shown records the wanted outcome at once, so the end callback knows which fade ended and
 * repeated show or hide calls are ignored.
 */
package com.ralvavan.utils.widgets.animatedlayout;

import android.view.View;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

/**
 * Shows and hides a view, with a fade or at once. A hidden view is GONE.
 */
public class AnimatedLayoutController implements AnimationMultiple.AnimationMultipleListener {

	/**
	 * Duration of the fade in or out, in ms.
	 */
	public static final int ANIMATION_DURATION = 400;

	private final View _view;
	private AnimationMultiple _animation;
	/**
	 * true once shown (or while fading in), false once hidden (or while fading out).
	 */
	private boolean _shown;

	public AnimatedLayoutController(View view) {
		_view = view;
		// A view that is already VISIBLE counts as shown, so a first show() does nothing.
		_shown = view.getVisibility() == View.VISIBLE;
		_animation = new AnimationMultiple();
		_animation.setAnimationEasing(Easing.QUADRATIC_OUT);
		_animation.addAnimationMultipleListener(this);
	}

	/**
	 * Fades the view in, from where a running fade out has left it.
	 */
	public void show() {
		if (_shown) {
			return;
		}
		_shown = true;
		// A VISIBLE view here is in the middle of a fade out, so the fade in starts from its
		// alpha, for example 0.3 to 1. A GONE view starts from 0.
		float from = _view.getVisibility() == View.VISIBLE ? _view.getAlpha() : 0f;
		// The running fade is stopped before alpha is set, so the start value is what the new fade
		// begins from.
		stopAnimation();
		_view.setAlpha(from);
		_view.setVisibility(View.VISIBLE);
		_animation.startAnimation(from, 1f, ANIMATION_DURATION);
	}

	/**
	 * Fades the view out, then makes it GONE.
	 */
	public void hide() {
		if (!_shown) {
			return;
		}
		_shown = false;
		stopAnimation();
		// The view stays VISIBLE during the fade, and only the end callback makes it GONE.
		_animation.startAnimation(_view.getAlpha(), 0f, ANIMATION_DURATION);
	}

	public void showWithoutAnimation() {
		stopAnimation();
		_shown = true;
		_view.setAlpha(1f);
		_view.setVisibility(View.VISIBLE);
	}

	public void hideWithoutAnimation() {
		stopAnimation();
		_shown = false;
		_view.setVisibility(View.GONE);
		// Alpha is reset while the view is GONE, so it is opaque when next made visible.
		_view.setAlpha(1f);
	}

	private void stopAnimation() {
		if (_animation.isAnimationRunning()) {
			_animation.stopAnimation();
		}
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		_view.setAlpha(values[0]);
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
		// A fade in that ends leaves the view as it is. Only a finished fade out makes it GONE and
		// puts alpha back to 1.
		if (!_shown) {
			_view.setVisibility(View.GONE);
			_view.setAlpha(1f);
		}
	}
}
