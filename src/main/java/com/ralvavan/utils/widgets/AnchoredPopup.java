/*
 * Places a PopupWindow at absolute screen coordinates derived from the anchor's on-screen
 * rectangle. show and update both go through computePosition, which fills the shared _anchorRect
 * and calls the onMeasureAndLayout hook. That hook must store the y through setWidgetSpecs; then
 * computeXOffset's shift is added and the x is kept on screen. Only x is clamped here: _popupY is
 * used exactly as the hook set it.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup shown next to a view, its anchor.
 * <p>
 * {@link #show(View)} measures the anchor on screen, then asks the subclass to measure the
 * content and give the vertical position ({@link #onMeasureAndLayout(Rect, View)}, which must
 * call {@link #setWidgetSpecs(int)}), and the horizontal shift of the popup centre from the
 * anchor centre ({@link #computeXOffset(Rect, View, View)}). The popup is kept on the screen.
 */
public class AnchoredPopup extends PopupWindow {

	/**
	 * Kept to look up the window manager for the screen size.
	 */
	private Context _context;

	/**
	 * The view the popup was last shown next to.
	 */
	protected View anchoredView;

	/**
	 * Reused on every positioning, so show and update allocate nothing for the anchor bounds.
	 */
	private int[] _location = new int[2];
	private Rect _anchorRect = new Rect();
	private int _popupY;
	/**
	 * Cleared before each onMeasureAndLayout and checked after it, so a hook that forgets
	 * setWidgetSpecs fails at once instead of reusing a stale y.
	 */
	private boolean _widgetSpecsSet;

	public AnchoredPopup(Context context) {
		super(context);
		_context = context;
		// A background is needed for the touches outside the popup to dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	public Context getContext() {
		return _context;
	}

	/**
	 * Shows the popup next to the anchor.
	 */
	public void show(View anchor) {
		anchoredView = anchor;
		int x = computePosition(anchor);
		// With NO_GRAVITY, x and _popupY are offsets from the top-left corner; the anchor supplies
		// the window to attach to.
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, _popupY);
	}

	/**
	 * Moves a shown popup next to the anchor again, for instance after the anchor has changed;
	 * -1 keeps the current width or height.
	 */
	@Override
	public void update(View anchor, int width, int height) {
		// A hidden popup or a null anchor is ignored, so update never shows the popup.
		if (!isShowing() || anchor == null) {
			return;
		}
		anchoredView = anchor;
		int x = computePosition(anchor);
		update(x, _popupY, width, height);
	}

	/**
	 * Measures the anchor and the content, and returns the screen x of the popup.
	 */
	private int computePosition(View anchor) {
		View contentView = getContentView();
		if (contentView == null) {
			throw new IllegalStateException("AnchoredPopup: no content view set");
		}
		anchor.getLocationOnScreen(_location);
		_anchorRect.set(_location[0], _location[1], _location[0] + anchor.getWidth(), _location[1] + anchor.getHeight());

		_widgetSpecsSet = false;
		onMeasureAndLayout(_anchorRect, contentView);
		if (!_widgetSpecsSet) {
			throw new IllegalStateException("onMeasureAndLayout() did not call setWidgetSpecs()");
		}

		int xOffset = computeXOffset(_anchorRect, contentView, anchor);
		int popupWidth = contentView.getMeasuredWidth();
		// Centres the popup on the anchor plus the shift; the +0.5 rounds positive values. For
		// example an anchor at left 100 with width 50 (centre 125), shift 0 and popup width 80
		// gives 125 - 40 + 0.5 = 85.5, which truncates to 85.
		int x = (int) (_anchorRect.left + _anchorRect.width() / 2.0f + xOffset - popupWidth / 2.0f + 0.5f);
		// Kept on the screen.
		int screenWidth = getScreenWidth();
		// The right edge is checked before the left, so a popup wider than the screen ends at x 0.
		// For example width 1200 on a 1080 screen gives -120, then 0.
		if (x + popupWidth > screenWidth) {
			x = screenWidth - popupWidth;
		}
		if (x < 0) {
			x = 0;
		}
		return x;
	}

	/**
	 * Measures the content and gives its vertical position through {@link #setWidgetSpecs(int)}:
	 * by default under the anchor, or above it when there is more room there.
	 */
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(getScreenHeight(), View.MeasureSpec.AT_MOST));
		int contentHeight = contentView.getMeasuredHeight();
		int dyTop = anchorRect.top;
		int dyBottom = getScreenHeight() - anchorRect.bottom;
		// Ties go below. For example an anchor with top 1500 and bottom 1600 on a 1920 screen has
		// 1500 above and 320 below, so the content's bottom is put at the anchor's top.
		boolean onTop = dyTop > dyBottom;
		setWidgetSpecs(onTop ? anchorRect.top - contentHeight : anchorRect.bottom);
	}

	/**
	 * @return the shift in pixels of the popup centre from the anchor centre (0 by default).
	 */
	protected int computeXOffset(Rect anchorRect, View contentView, View anchorView) {
		return 0;
	}

	/**
	 * Sets the screen y of the popup; to call from {@link #onMeasureAndLayout(Rect, View)}.
	 */
	protected void setWidgetSpecs(int yPos) {
		_popupY = yPos;
		_widgetSpecsSet = true;
	}

	/**
	 * Read from the default display on every call, so it follows the current display size.
	 */
	protected int getScreenWidth() {
		WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay().getWidth();
	}

	protected int getScreenHeight() {
		WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay().getHeight();
	}
}
