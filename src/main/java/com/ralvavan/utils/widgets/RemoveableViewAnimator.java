/*
 * Moves one view's alpha through a single AnimationMultiple and records which phase of the add and
 * remove cycle the view is in. Attachment starts a fade from 0 to 1. removeFromParentView starts a
 * fade from the current alpha to 0, and the end callback then takes the view out of its parent and
 * tells the listener. The change callback writes values[0] into alpha, and the end callback reads
 * the state to tell which fade finished.
 */
package com.ralvavan.utils.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DisplayStateType;

/**
 * Appear and disappear animation shared by {@link RemoveableLinearLayout} and
 * {@link RemoveableFrameLayout}: the view fades in when it is attached to a window, and fades
 * out before it is removed from its parent.
 * <p>
 * States: REMOVED → (attached) ADDING → ADDED → (removeFromParentView) REMOVING → REMOVED.
 */
class RemoveableViewAnimator implements AnimationMultiple.AnimationMultipleListener {

	/**
	 * Duration of the fade in or out, in ms.
	 */
	static final int ANIMATION_DURATION = 300;

	private final View _view;
	private DisplayStateType _displayStateType = DisplayStateType.REMOVED;
	private AnimationMultiple _animation;
	private OnAnimationEndListener _onAnimationEndListener;

	RemoveableViewAnimator(View view) {
		_view = view;
		// One animation serves both fades, so only the current state tells the end callback which
		// fade ended.
		_animation = new AnimationMultiple();
		_animation.setAnimationEasing(Easing.QUADRATIC_OUT);
		_animation.addAnimationMultipleListener(this);
	}

	DisplayStateType getDisplayStateType() {
		return _displayStateType;
	}

	boolean isBeingAnimated() {
		return _displayStateType == DisplayStateType.ADDING || _displayStateType == DisplayStateType.REMOVING;
	}

	void setOnAnimationEnd(OnAnimationEndListener listener) {
		_onAnimationEndListener = listener;
	}

	void onAttachedToWindow() {
		// Always restarts at alpha 0. The state is set first, so the end callback sees ADDING.
		_displayStateType = DisplayStateType.ADDING;
		_view.setAlpha(0f);
		_animation.startAnimation(0f, 1f, ANIMATION_DURATION);
	}

	void onDetachedFromWindow() {
		// A fade cut off by detachment leaves the state at REMOVED and alpha at 1, so a later
		// attach starts clean.
		if (_animation.isAnimationRunning()) {
			_animation.stopAnimation();
		}
		_displayStateType = DisplayStateType.REMOVED;
		_view.setAlpha(1f);
	}

	/**
	 * Fades the view out, then removes it from its parent. A view that is not shown is removed
	 * at once.
	 */
	void removeFromParentView() {
		// A second call while fading out is ignored, so the fade is not restarted from a lower
		// alpha.
		if (_displayStateType == DisplayStateType.REMOVING) {
			return;
		}
		ViewParent parent = _view.getParent();
		// With no ViewGroup parent there is nothing to remove from. Only the state is reset, and
		// alpha stays as it is.
		if (!(parent instanceof ViewGroup)) {
			_displayStateType = DisplayStateType.REMOVED;
			return;
		}
		// Only a view that is shown or appearing fades out. In the other states it is removed at
		// once, and no listener is called.
		if (_displayStateType == DisplayStateType.ADDED || _displayStateType == DisplayStateType.ADDING) {
			if (_animation.isAnimationRunning()) {
				_animation.stopAnimation();
			}
			// The state is set before the fade starts, so the end callback removes the view
			// instead of marking it ADDED.
			_displayStateType = DisplayStateType.REMOVING;
			// Starts from the current alpha, so an appear cut short does not jump.
			_animation.startAnimation(_view.getAlpha(), 0f, ANIMATION_DURATION);
		} else {
			((ViewGroup) parent).removeView(_view);
			_displayStateType = DisplayStateType.REMOVED;
		}
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		// Only the first value is used, because every start passes a single from and to pair.
		_view.setAlpha(values[0]);
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
		// Ending in any other state, such as REMOVED after a detach, does nothing.
		if (_displayStateType == DisplayStateType.ADDING) {
			_displayStateType = DisplayStateType.ADDED;
			if (_onAnimationEndListener != null) {
				_onAnimationEndListener.onFinishedAppear(_view);
			}
		} else if (_displayStateType == DisplayStateType.REMOVING) {
			// The parent is looked up again at the end of the fade. A view already taken out is
			// left alone.
			ViewParent parent = _view.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(_view);
			}
			_displayStateType = DisplayStateType.REMOVED;
			// Alpha goes back to 1 once the view is out of its parent, so it keeps no leftover
			// transparency.
			_view.setAlpha(1f);
			if (_onAnimationEndListener != null) {
				_onAnimationEndListener.onFinishedDisappear(_view);
			}
		}
	}
}
