/*
 * Darkens the image or background drawable of a view while a finger is down on it, through one
 * touch listener shared by every view.
 */
package com.ralvavan.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Button helpers.
 */
public class ButtonUtils {

	private static final int PRESSED_FILTER_COLOR = Color.argb(96, 0, 0, 0);

	/**
	 * A single stateless instance serves all views, since each event carries the view it concerns.
	 */
	private static final View.OnTouchListener _filterTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressedFilter(v, true);
				break;
			// CANCEL is handled with UP so the tint is also cleared when the gesture is taken
			// away, e.g. by a scrolling parent.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressedFilter(v, false);
				break;
			default:
				break;
			}
			// The event is not consumed, so the click listener of the view still fires.
			return false;
		}
	};

	/**
	 * @return a touch listener darkening the view while it is pressed.
	 */
	public static View.OnTouchListener getFilterTouchListener() {
		return _filterTouchListener;
	}

	private static void setPressedFilter(View v, boolean pressed) {
		// The ImageView content is preferred and the background is the fallback; a view with
		// neither is left untouched.
		Drawable d = (v instanceof ImageView) ? ((ImageView) v).getDrawable() : null;
		if (d == null)
			d = v.getBackground();
		if (d == null)
			return;
		if (pressed)
			d.setColorFilter(PRESSED_FILTER_COLOR, PorterDuff.Mode.SRC_ATOP);
		else
			d.clearColorFilter();
		v.invalidate();
	}
}
