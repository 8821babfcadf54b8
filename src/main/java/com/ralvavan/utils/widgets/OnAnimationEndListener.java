package com.ralvavan.utils.widgets;

import android.view.View;

/**
 * Told when a view has finished its appear or its disappear animation.
 */
public interface OnAnimationEndListener {

	/**
	 * @param sender the view that has appeared
	 */
	public void onFinishedAppear(View sender);

	/**
	 * @param sender the view that has disappeared
	 */
	public void onFinishedDisappear(View sender);
}
