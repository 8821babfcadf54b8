/*
 * Extends a ListView so that taps and flings on a row are reported to one registered listener
 * together with the row's view, its adapter item and its position. Every touch event goes first to
 * a GestureDetector driven by the inner GestureListener, and the list's own handling runs only
 * when the detector does not consume the event. A fling is classified into a SwipeDirection from
 * its start and end points and velocities. The listener must be set with
 * setOnItemSimpleGestureListener before taps arrive.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class GestureListView extends ListView {

	/**
	 * Receives tap and swipe callbacks; it stays null until setOnItemSimpleGestureListener is
	 * called.
	 */
	private OnItemSimpleGestureListener _gestureListener;
	boolean stopEvent = false;

	public GestureListView(Context context) {
		super(context);
	}

	public GestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The initializer runs after the superclass constructor in each of the three constructors, so
	 * every instance gets its own detector.
	 */
	private GestureDetector _gestureScanner = new GestureDetector(new GestureListener());

	/**
	 * When the detector reports the event as handled, ListView never sees it. This is how
	 * horizontal drags claimed in onScroll stop the list from scrolling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {

		if (_gestureScanner.onTouchEvent(me)) {
			return true;
		}
		else {
			return super.onTouchEvent(me);
		}
	}

	public void setOnItemSimpleGestureListener(OnItemSimpleGestureListener listener) {
		this._gestureListener = listener;
	}

	/**
	 * CANCEL is reported when a fling starts on a row but meets none of the distance and speed
	 * thresholds.
	 */
	public enum SwipeDirection {
		CANCEL, LEFT, RIGHT, UP, DOWN
	}

	public interface OnItemSimpleGestureListener {
		public void onSwipped(Object sender, Object param, int position, SwipeDirection direction);

		public void onSingleTap(Object sender, Object param, int position);
	}

	/**
	 * Turns raw gesture callbacks into row-level events. A return of true marks the event as
	 * consumed and keeps it from ListView.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Thresholds are in pixels for the distances and pixels per second for the velocity.
		 */
		private static final int SWIPE_MIN_DISTANCE = 150;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			try {
				// pointToPosition gives -1 when the point lies on no row, and in that case no
				// callback is made.
				int position = pointToPosition((int) e.getX(), (int) e.getY());

				if (position > -1) {
					// This converts an adapter position to a child index. With position 12 and
					// first visible position 10, the child index is 2.
					View sender = getChildAt(position - getFirstVisiblePosition());
					Object param = getAdapter().getItem(position);

					_gestureListener.onSingleTap(sender, param, position);
				}

			}
			catch (Exception e2) {
				e2.printStackTrace();
				return true;
			}

			// Returning false lets ListView handle the tap as well, so item clicks still work.
			// After a caught exception the method returns true instead.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// The row is taken from the point where the fling started, not where it ended.
				int position = pointToPosition((int) e1.getX(), (int) e1.getY());

				if (position > -1) {
					View sender = getChildAt(position - getFirstVisiblePosition());
					Object param = getAdapter().getItem(position);

					// Worked case: a fling from x=400 to x=200 with vertical drift 50 and
					// velocityX -900 gives 200 > 150 and 900 > 200, so the result is LEFT. Any
					// vertical drift over 250 returns before any direction is chosen.
					SwipeDirection direction = SwipeDirection.CANCEL;

					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
						return false;
					}

					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						direction = SwipeDirection.LEFT;
					}
					else
						// left to right swipe
						if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							direction = SwipeDirection.RIGHT;
						}
						else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
							direction = SwipeDirection.UP;
						}
						else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
							direction = SwipeDirection.DOWN;
						}

					// A swipe is dropped without notice when there is no listener or the adapter
					// item is null.
					if (_gestureListener != null && param != null) {
						_gestureListener.onSwipped(sender, param, position, direction);
					}
				}

			}
			catch (Exception e) {
				e.printStackTrace();
				return true;
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		/**
		 * Returning false here means the first touch is not consumed, so ListView still gets the
		 * down event and can track its press and scroll state.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		/**
		 * A drag that moves more horizontally than vertically is consumed, so the list does not
		 * scroll during a sideways swipe. Mostly vertical drags go on to ListView.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				return true;
			}
			else {
				return false;
			}
		}

	}

}
