/*
 * Holds an AnimatedLayoutController built on this layout itself. Callers show and hide the layout
 * through the returned controller, whose shown state starts from the layout's visibility at
 * construction.
 */
package com.ralvavan.utils.widgets.animatedlayout;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * LinearLayout shown and hidden with a fade through its {@link AnimatedLayoutController}.
 */
public class AnimatedLinearLayout extends LinearLayout {

	private AnimatedLayoutController _animatedLayoutController;

	public AnimatedLinearLayout(Context context) {
		super(context);
		_animatedLayoutController = new AnimatedLayoutController(this);
	}

	public AnimatedLayoutController getAnimatedLayoutController() {
		return _animatedLayoutController;
	}
}
