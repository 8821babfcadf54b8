/*
 * Answers the touch event well's calls for a PagedView: it claims a scroll only when the gesture
 * starts inside it, runs along its orientation and there is something to scroll, then moves the
 * pages by the distances it is given. _isTracking spans one drag, from the scroll that starts it
 * to endGesture, which snaps to the nearest page; fling chooses a target page from the speed
 * instead. Points arrive in the coordinates of StackBar.EventWell and are shifted into this view's
 * own before any hit test.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * {@link PagedView} driven by the gestures of the stack bar's {@link EventWellLayout}: it takes
 * the scrolls along its orientation that start on it, snaps to the nearest page when the finger
 * is lifted, follows flings page by page and reports taps on its pages.
 */
public class PagedViewEventWell extends PagedView implements ITouchEventWell
{
	/** Fling speed (pixels per second) below which the pages just snap. */
	private final static float MIN_FLING_VELOCITY = 300;
	/** Share of the fling speed added to the scroll position to choose the target page. */
	private final static float FLING_DISTANCE_FACTOR = 0.25f;

	/**
	 * True from an accepted scroll until endGesture; while it is set, further scroll calls are
	 * accepted without a new hit test.
	 */
	private boolean _isTracking;

	public PagedViewEventWell(Context context)
	{
		super(context);
		_isTracking = false;
	}

	/**
	 * Converts a point of the event well into this view's coordinates. The points come from the
	 * stack bar's shared event well; without one they are taken as this view's own.
	 */
	private int[] toLocal(Point point)
	{
		// Points are truncated to whole pixels and then shifted by the gap between the two views'
		// window positions: x = 50 in a well at window x 0 becomes -150 in a view at window x 200.
		int[] local = new int[] { (int) point.x, (int) point.y };
		View well = StackBar.EventWell;
		if (well != null && well != this)
		{
			int[] wellLocation = new int[2];
			int[] location = new int[2];
			well.getLocationInWindow(wellLocation);
			getLocationInWindow(location);
			local[0] += wellLocation[0] - location[0];
			local[1] += wellLocation[1] - location[1];
		}
		return local;
	}

	@Override
	public boolean isContainsGesture(Point point)
	{
		// A hidden view, or one under a hidden ancestor, catches no gesture.
		if (getVisibility() != View.VISIBLE || !isShown())
		{
			return false;
		}
		int[] local = toLocal(point);
		return local[0] >= 0 && local[0] < getWidth() && local[1] >= 0 && local[1] < getHeight();
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction)
	{
		boolean alongOrientation = (type == GestureType.ScrollHorizontal && getOrientation() == HORIZONTAL)
				|| (type == GestureType.ScrollVertical && getOrientation() == VERTICAL);
		// A row that fits entirely on screen has a maximum scroll of 0, so its gestures are left
		// to others.
		return alongOrientation && getMaxScroll() > 0;
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Point eventOnPoint)
	{
		boolean handled = false;
		switch (type)
		{
		case OnDown:
			// A touch stops the pages where they are
			if (isContainsGesture(eventOnPoint))
			{
				// The down itself is never claimed: handled stays false.
				stopScrolling();
			}
			break;

		case ScrollHorizontal:
		case ScrollVertical:
			if (_isTracking)
			{
				// Same gesture, handed again by the event well
				handled = isHandledScroll(type, direction);
			}
			else if (isContainsGesture(eventOnPoint) && isHandledScroll(type, direction))
			{
				stopScrolling();
				_isTracking = true;
				performStartTracking();
				handled = true;
			}
			break;

		case SingleTapUp:
			if (isContainsGesture(eventOnPoint))
			{
				int[] local = toLocal(eventOnPoint);
				handled = performItemClick(local[0], local[1]);
			}
			break;

		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean endGesture(GestureType type, GestureDirection direction)
	{
		if (_isTracking && (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical))
		{
			_isTracking = false;
			// Snaps to the nearest page start, e.g. scroll 160 with an offset of 100 goes to page
			// 2, before the listener learns that tracking stopped.
			smoothScrollToPage(getCurrentPageWithScroll());
			performStopTracking();
			return true;
		}
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY)
	{
		float velocity = getOrientation() == HORIZONTAL ? velocityX : velocityY;
		if (Math.abs(velocity) < MIN_FLING_VELOCITY)
		{
			return false;
		}

		// The finger moves against the scroll: a fling to the left shows the next pages.
		float target = getScrollPosition() - velocity * FLING_DISTANCE_FACTOR;
		// Example: scroll 250, offset 100, velocity -1200 gives a target of 250 + 300 = 550 and
		// page round(5.5) = 6; smoothScrollToPage clamps it to the pages that exist.
		int page = Math.round(target / getPageOffset());
		int current = getCurrentPageWithScroll();
		// At least one page in the direction of the fling
		if (page == current)
		{
			// A negative speed moves to the next page and a positive one to the previous page.
			page = velocity < 0 ? current + 1 : current - 1;
		}
		smoothScrollToPage(page);
		return true;
	}

	@Override
	public boolean scale(float scaleFactor, float fx, float fy)
	{
		// Pinches are never claimed.
		return false;
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e, float distanceX)
	{
		if (getOrientation() != HORIZONTAL)
		{
			return false;
		}
		// The distance is added to the scroll as is; false at either end of the range tells the
		// caller that nothing moved.
		return scrollByDistance(distanceX);
	}

	@Override
	public boolean scrollVertical(MotionEvent e, float distanceY)
	{
		if (getOrientation() != VERTICAL)
		{
			return false;
		}
		return scrollByDistance(distanceY);
	}
}
