/*
 * Pages one wrapped view across five screens laid side by side or stacked, through gesture methods
 * that take ITouchEventWell types instead of handling touch events itself. beginGesture opens a
 * drag, scrollHorizontal or scrollVertical add to it and move the scroll position, and endGesture
 * or fling pick a screen and call snapToScreen. snapToScreen runs a Scroller that computeScroll
 * advances on each frame; settle then makes _targetScreen the current screen and tells the
 * listener. _isDragging and whether the Scroller has finished decide if layout may put the scroll
 * back on the current screen.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Row of five screens (0 to 4) that snaps screen by screen; screen 2, in the middle, is the page
 * screen, where a wrapped view lies. A drag along the orientation moves the screens; when the
 * finger is lifted the view goes to the neighbour screen if the drag went further than the snap
 * distance (or was flung), and back otherwise. Listeners are told when a switch starts, ends or is
 * cancelled.
 */
public class SnapView extends ViewGroup {
	public interface OnScreenSwitchListener {
		/**
		 * Called when the view has settled on a screen.
		 */
		void onScreenSwitched(SnapView sender, int screen, int previousScreen);

		/**
		 * Called when the view starts moving to another screen.
		 */
		void onSwitchStart(SnapView sender, int screen);

		/**
		 * Called when a drag ends without reaching another screen.
		 */
		void onSwitchCanceled(SnapView sender, int previousScreen);
	}

	public final static int SCREEN_COUNT = 5;
	public final static int PAGE_SCREEN = 2;

	private final static int SNAP_DURATION = 300;
	/** Fling speed, in dips per second, from which a fling switches screen. */
	private final static int MIN_FLING_VELOCITY = 400;

	/**
	 * 0 lays the screens out horizontally and scrolls on X; 1 stacks them and scrolls on Y.
	 */
	private int _orientation;
	/**
	 * The screen last settled on; settle copies _targetScreen into it.
	 */
	private int _currentScreen;
	/**
	 * Where the running or last snap lands; it equals _currentScreen once a snap has settled.
	 */
	private int _targetScreen;
	/** Drag distance, in pixels, beyond which the lifted finger switches screen. */
	private int _snapDistance;
	/** The screens move by the finger distance divided by this value. */
	private float _dragResistance;
	/**
	 * Sum of the scroll distances of the current drag, in pixels; a positive sum moves toward
	 * higher screens.
	 */
	private float _dragDistance;
	private boolean _isDragging;
	private float _density;

	private Scroller _scroller;
	private OnScreenSwitchListener _onScreenSwitchListener;

	/**
	 * @param snapDistance
	 *            drag distance in dips that switches screen
	 * @param dragResistance
	 *            ratio between the finger distance and the distance the screens move
	 */
	public SnapView(Context context, int snapDistance, float dragResistance) {
		super(context);

		_density = context.getResources().getDisplayMetrics().density;
		// Example: 50 dips at density 2 gives a snap distance of 100 px.
		_snapDistance = Math.round(snapDistance * _density);
		// A zero or negative resistance falls back to 1, so drag never divides by zero.
		_dragResistance = dragResistance > 0 ? dragResistance : 1;
		_orientation = 0;
		_currentScreen = PAGE_SCREEN;
		_targetScreen = PAGE_SCREEN;
		_scroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * Builds the view with the given view on the page screen.
	 */
	public SnapView(Context context, View content, int snapDistance, float dragResistance) {
		this(context, snapDistance, dragResistance);

		// onLayout places every child on the page screen.
		addView(content);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		_onScreenSwitchListener = listener;
	}

	/**
	 * @param orientation
	 *            0 horizontal, 1 vertical
	 */
	public void setOrientation(int orientation) {
		if (orientation != _orientation) {
			_orientation = orientation;
			// Any running animation is dropped, and the scroll jumps to the current screen on the
			// new axis.
			_scroller.forceFinished(true);
			requestLayout();
			scrollToScreen(_currentScreen);
		}
	}

	public int getOrientation() {
		return _orientation;
	}

	public int getCurrentScreen() {
		return _currentScreen;
	}

	/* *************************************** */
	/* *************** LAYOUT **************** */
	/* *************************************** */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child is measured at exactly the view's own size, one screen.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// The wrapped view lies on the page screen
		for (int i = 0; i < getChildCount(); i++) {
			if (_orientation == 0) {
				// Example: a width of 480 places the child from x 960 to 1440.
				getChildAt(i).layout(PAGE_SCREEN * width, 0, (PAGE_SCREEN + 1) * width, height);
			} else {
				getChildAt(i).layout(0, PAGE_SCREEN * height, width, (PAGE_SCREEN + 1) * height);
			}
		}
		// A resize while idle puts the scroll back on the current screen at the new size; during a
		// drag or a snap the position is left to them.
		if (_scroller.isFinished() && !_isDragging) {
			scrollToScreen(_currentScreen);
		}
	}

	private int getScreenSize() {
		return _orientation == 0 ? getWidth() : getHeight();
	}

	private int getScrollPosition() {
		return _orientation == 0 ? getScrollX() : getScrollY();
	}

	private void scrollToScreen(int screen) {
		// Screen 0 sits at scroll 0, so positions run from 0 to four screen sizes.
		int position = screen * getScreenSize();
		if (_orientation == 0) {
			scrollTo(position, 0);
		} else {
			scrollTo(0, position);
		}
	}

	/* *************************************** */
	/* **************** SNAP ***************** */
	/* *************************************** */

	/**
	 * Moves to the screen with an animation; listeners are told when it starts and ends.
	 */
	public void snapToScreen(int screen) {
		// Out-of-range screens are clamped: -1 becomes 0 and 7 becomes 4.
		int target = Math.max(0, Math.min(screen, SCREEN_COUNT - 1));
		_targetScreen = target;

		// A snap back to the current screen, as after a cancelled drag, raises no switch start.
		if (target != _currentScreen && _onScreenSwitchListener != null) {
			_onScreenSwitchListener.onSwitchStart(this, target);
		}

		int start = getScrollPosition();
		// Distance from where the drag left the view to the target; for example, target 3 at size
		// 480 from position 1100 gives 340.
		int delta = target * getScreenSize() - start;
		// The earlier animation is stopped so the new one starts from the current position.
		_scroller.forceFinished(true);
		if (_orientation == 0) {
			_scroller.startScroll(start, 0, delta, 0, SNAP_DURATION);
		} else {
			_scroller.startScroll(0, start, 0, delta, SNAP_DURATION);
		}
		postInvalidateOnAnimation();
		// The end is checked in computeScroll, which a view not drawn never calls: a still view
		// settles at once.
		if (delta == 0 || getScreenSize() == 0) {
			_scroller.forceFinished(true);
			settle();
		}
	}

	@Override
	public void computeScroll() {
		// Runs while the view draws: each call moves to the Scroller's current point and asks for
		// another frame, and the last call settles.
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidateOnAnimation();
			if (_scroller.isFinished()) {
				settle();
			}
		}
	}

	private void settle() {
		// Ends exactly on the target screen, wherever the animation stopped.
		scrollToScreen(_targetScreen);
		// The previous screen is read before the update so the listener gets both; the listener is
		// also called when the screen did not change.
		int previous = _currentScreen;
		_currentScreen = _targetScreen;
		if (_onScreenSwitchListener != null) {
			_onScreenSwitchListener.onScreenSwitched(this, _currentScreen, previous);
		}
	}

	/* *************************************** */
	/* *************** GESTURES ************** */
	/* *************************************** */

	private boolean isAlongOrientation(ITouchEventWell.GestureType type) {
		return (type == ITouchEventWell.GestureType.ScrollHorizontal && _orientation == 0)
				|| (type == ITouchEventWell.GestureType.ScrollVertical && _orientation == 1);
	}

	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point p) {
		if (isAlongOrientation(type)) {
			// A new drag stops any running snap and starts counting from zero; a repeated begin
			// during a drag keeps the sum.
			if (!_isDragging) {
				_scroller.forceFinished(true);
				_isDragging = true;
				_dragDistance = 0;
			}
			// Gestures along the axis are claimed even while a drag is already under way; others
			// return false.
			return true;
		}
		return false;
	}

	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		if (!_isDragging || !isAlongOrientation(type)) {
			return false;
		}
		_isDragging = false;

		// Example: with a snap distance of 100 px, a drag of 150 goes to the next screen, -150 to
		// the previous one, and 60 back to the current one.
		if (_dragDistance > _snapDistance) {
			snapToScreen(_currentScreen + 1);
		} else if (_dragDistance < -_snapDistance) {
			snapToScreen(_currentScreen - 1);
		} else {
			// The cancel event comes before the snap back, which then settles with
			// onScreenSwitched for the same screen.
			if (_onScreenSwitchListener != null) {
				_onScreenSwitchListener.onSwitchCanceled(this, _currentScreen);
			}
			snapToScreen(_currentScreen);
		}
		return true;
	}

	public boolean scrollHorizontal(MotionEvent e, float distanceX) {
		return _orientation == 0 && drag(distanceX);
	}

	public boolean scrollVertical(MotionEvent e, float distanceY) {
		return _orientation == 1 && drag(distanceY);
	}

	private boolean drag(float distance) {
		if (!_isDragging) {
			return false;
		}
		_dragDistance += distance;
		// The screens follow the finger, slowed down, and never leave the neighbour screens
		int size = getScreenSize();
		// Example: screen 2, size 480, resistance 2 and a drag of 300 give 960 + 150 = 1110.
		int position = Math.round(_currentScreen * size + _dragDistance / _dragResistance);
		// At screen 2 with size 480 this keeps the position between 480 and 1440; the next line
		// keeps it within screens 0 to 4.
		position = Math.max((_currentScreen - 1) * size, Math.min(position, (_currentScreen + 1) * size));
		position = Math.max(0, Math.min(position, (SCREEN_COUNT - 1) * size));
		if (_orientation == 0) {
			scrollTo(position, 0);
		} else {
			scrollTo(0, position);
		}
		return true;
	}

	public boolean fling(float velocityX, float velocityY) {
		float velocity = _orientation == 0 ? velocityX : velocityY;
		// Example: at density 2, a fling slower than 800 px per second on the axis is ignored and
		// returns false.
		if (Math.abs(velocity) < MIN_FLING_VELOCITY * _density) {
			return false;
		}
		// The finger moves against the screens: a fling to the left shows the next screen
		int screen = velocity < 0 ? _currentScreen + 1 : _currentScreen - 1;
		// A fling toward the screen that a snap already targets does not restart that snap.
		if (screen != _targetScreen) {
			snapToScreen(screen);
		}
		return true;
	}
}
