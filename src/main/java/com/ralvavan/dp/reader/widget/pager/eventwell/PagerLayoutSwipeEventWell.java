/*
 * Switches pages by fling alone: touch moves and touch up do nothing here, and a fling moves the
 * pager at most one screen along the pager's own orientation. The fling is routed to the X or Y
 * handler by its dominant axis. Each handler maps the velocity sign to the next or previous
 * screen, mirrored in inversed reading, and asks the pager to begin the switch. beginGesture
 * claims every fling so the fling callback is reached.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class PagerLayoutSwipeEventWell extends PagerLayoutEventWell {

	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Set on touch down; no other method in this class reads it.
	 */
	protected int mTouchState = TOUCH_STATE_REST;

	public PagerLayoutSwipeEventWell(PagerLayout pagerLayout) {
		super(pagerLayout);

		_pagerLayout.setActivatedDefaultTouchEvent(false);
	}

	@Override
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return AVEDocument.NavigationModeType.SWIPE;
	}

	@Override
	public ViewGroup getNewLayout() {
		return _pagerLayout;
	}

	/**
	 * The larger absolute velocity picks the axis, and a tie goes to X. The result is true even
	 * when no page changes.
	 */
	@Override
	public boolean fling(float velocityX, float velocityY) {
		if (Math.abs(velocityX) >= Math.abs(velocityY)) {
			actionFlingX(velocityX);
		} else {
			actionFlingY(velocityY);
		}

		return true;
	}

	/**
	 * Halts any running scroller animation and leaves the content where it had reached.
	 */
	@Override
	public void actionEventDown() {
		if (!_pagerLayout.getScroller().isFinished()) {
			_pagerLayout.getScroller().abortAnimation();
			_pagerLayout.scrollTo(_pagerLayout.getScroller().getCurrX(), _pagerLayout.getScroller().getCurrY());
		}

		mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	}

	@Override
	public void actionEventMoveX(MotionEvent event, int deltaX) {

	}

	@Override
	public void actionEventMoveY(MotionEvent event, int deltaY) {

	}

	@Override
	public void actionEventUp() {

	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point p) {
		boolean bIsHandled = super.beginGesture(gestureType, gestureDirection, p);

		if (gestureType == ITouchEventWell.GestureType.Fling) {
			bIsHandled = true;
		}

		return bIsHandled;
	}

	/**
	 * Ignored for a zero velocity or when the pager orientation is not 0, so a horizontal fling on
	 * a vertical pager changes nothing.
	 */
	public void actionFlingX(float velocityX) {
		if (velocityX == 0 || _pagerLayout.getOrientation() != 0) {
			return;
		}

		int nextScreen = -1;
		int currentScreen = _pagerLayout.getCurrentScreen();

		// A negative velocity, a leftward fling, advances in normal reading: on screen 2 of 5 it
		// picks 3. Inversed reading advances on a positive velocity. The bounds checks keep the
		// target within 0 to childCount - 1.
		if (!_pagerLayout.isInversedReading()) {
			if (velocityX < 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
				nextScreen = currentScreen + 1;
			} else if (velocityX > 0 && currentScreen > 0) {
				nextScreen = currentScreen - 1;
			}
		} else {
			if (velocityX > 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
				nextScreen = currentScreen + 1;
			} else if (velocityX < 0 && currentScreen > 0) {
				nextScreen = currentScreen - 1;
			}
		}

		if (nextScreen != -1) {
			_pagerLayout.performScreenBeginSwitching(nextScreen);
		}
	}

	/**
	 * Same as actionFlingX for the vertical axis, acting only when the pager orientation is 1.
	 */
	public void actionFlingY(float velocityY) {
		if (velocityY == 0 || _pagerLayout.getOrientation() != 1) {
			return;
		}

		int nextScreen = -1;
		int currentScreen = _pagerLayout.getCurrentScreen();

		if (!_pagerLayout.isInversedReading()) {
			if (velocityY < 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
				nextScreen = currentScreen + 1;
			} else if (velocityY > 0 && currentScreen > 0) {
				nextScreen = currentScreen - 1;
			}
		} else {
			if (velocityY > 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
				nextScreen = currentScreen + 1;
			} else if (velocityY < 0 && currentScreen > 0) {
				nextScreen = currentScreen - 1;
			}
		}

		if (nextScreen != -1) {
			_pagerLayout.performScreenBeginSwitching(nextScreen);
		}
	}
}
