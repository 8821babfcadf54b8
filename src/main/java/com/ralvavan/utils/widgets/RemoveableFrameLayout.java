/*
 * Hands its fade-in, fade-out and removal to a RemoveableViewAnimator bound to this layout, and
 * forwards the window attach and detach callbacks so the animator knows when the view is shown or
 * removed.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * FrameLayout that fades in when it is added to a shown parent, and fades out before it is
 * removed by {@link #removeFromParentView()}. Its {@link DisplayStateType} tells where it is in
 * that cycle.
 */
public class RemoveableFrameLayout extends FrameLayout {

	private RemoveableViewAnimator _animator;

	public RemoveableFrameLayout(Context context) {
		super(context);
		_animator = new RemoveableViewAnimator(this);
	}

	public DisplayStateType getDisplayStateType() {
		return _animator.getDisplayStateType();
	}

	/**
	 * true while the view fades in or out.
	 */
	public boolean isBeingAnimated() {
		return _animator.isBeingAnimated();
	}

	/**
	 * Fades the view out, then removes it from its parent.
	 */
	public void removeFromParentView() {
		_animator.removeFromParentView();
	}

	public void setOnAnimationEnd(OnAnimationEndListener listener) {
		_animator.setOnAnimationEnd(listener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The animator runs after the frame layout's own attach work.
		_animator.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// On detach the animator runs before the frame layout's own work, the reverse of the
		// attach order.
		_animator.onDetachedFromWindow();
		super.onDetachedFromWindow();
	}
}
