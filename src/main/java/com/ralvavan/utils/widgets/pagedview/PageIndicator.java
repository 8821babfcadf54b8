/*
 * Builds one ImageView for each page, each with its own copy of a state drawable, and marks the
 * active page by making only that child selected. Changing the dot count or the drawable rebuilds
 * every child, and setActiveDot then runs so the new dots get the selection back. The requested
 * page is stored unclamped and is clamped only when the selection is applied, so it survives
 * changes to the count.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.R;

/**
 * Row (or column) of dots, one a page; the dot of the active page is selected. The dot drawable
 * is a state drawable whose selected state marks the active page.
 */
public class PageIndicator extends LinearLayout {

	private int _dotCount = 0;
	private int _activeDot = 0;
	private Drawable _dotDrawable;
	private int _dotSpacing;

	public PageIndicator(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// Margin on every side of each dot, so two neighbouring dots end up 8 dp apart.
		_dotSpacing = Pixels.convertDipsToPixels(context, 4);

		Resources res = context.getResources();
		StateListDrawable dot = new StateListDrawable();
		// The selected state is added first because a StateListDrawable uses the first state that
		// matches. The empty set matches every state, so it must come last.
		dot.addState(new int[] { android.R.attr.state_selected }, res.getDrawable(R.drawable.paged_indicator_dot_selected));
		dot.addState(new int[] {}, res.getDrawable(R.drawable.paged_indicator_dot_normal));
		_dotDrawable = dot;
	}

	/**
	 * Sets the number of dots; the active page is kept.
	 */
	public void setDotCount(int dotCount) {
		// A negative count becomes 0, which removes every dot.
		if (dotCount < 0) {
			dotCount = 0;
		}
		// With the same count the children are not rebuilt, but the selection is still applied
		// again.
		if (dotCount != _dotCount) {
			_dotCount = dotCount;
			buildDots();
		}
		setActiveDot(_activeDot);
	}

	/**
	 * Selects the dot of the given page, clamped to the dots there are. The page is kept: it may
	 * be set before the dot count.
	 */
	public void setActiveDot(int activeDot) {
		_activeDot = activeDot;
		// Example: with 5 dots, page 7 selects dot 4 and page -2 selects dot 0. With no dots the
		// loop does not run.
		int selected = Math.max(0, Math.min(activeDot, _dotCount - 1));
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == selected);
		}
	}

	/**
	 * Sets the dot drawable, a state drawable whose selected state marks the active page.
	 */
	public void setDotDrawable(Drawable dotDrawable) {
		// Null, or the drawable already in use, is ignored, so the current dots stay.
		if (dotDrawable != null && dotDrawable != _dotDrawable) {
			_dotDrawable = dotDrawable;
			buildDots();
			setActiveDot(_activeDot);
		}
	}

	private void buildDots() {
		removeAllViews();
		for (int i = 0; i < _dotCount; i++) {
			ImageView dot = new ImageView(getContext());
			// Each dot needs its own drawable, so that its state is its own.
			Drawable.ConstantState state = _dotDrawable.getConstantState();
			// mutate() gives each copy a state of its own. A drawable with no constant state is
			// set on the dot as it is.
			dot.setImageDrawable(state != null ? state.newDrawable(getResources()).mutate() : _dotDrawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(_dotSpacing, _dotSpacing, _dotSpacing, _dotSpacing);
			dot.setLayoutParams(params);
			addView(dot);
		}
	}
}
