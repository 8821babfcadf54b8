/*
 * The overlay-only variant of the tab mode always stacks a SnapView over the pager in a
 * FrameLayout. beginGesture decides whether the SnapView sees a scroll. Scroll and end callbacks
 * then go to the SnapView unconditionally, without a stored flag or any base-class fallback.
 * SnapView switches away from screen 2 move the pager one page. When the pager finishes its
 * switch, the SnapView snaps back to screen 2. A static list of this class's live SnapViews lets
 * each instance veto gestures while another view is off screen 2.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.SnapView;

import java.util.ArrayList;
import java.util.List;

public class PagerLayoutTabOverlayEventWell extends PagerLayoutEventWell implements SnapView.OnScreenSwitchListener, PagerLayout.OnScreenSwitchListener {

	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;

	protected int mTouchState = TOUCH_STATE_REST;
	protected LinearLayout _arrowLayout;
	protected LinearLayout _arrowLayoutR;
	protected LinearLayout.LayoutParams _arrowLayoutParams;

	/**
	 * The container returned by getNewLayout, holding the pager and the SnapView on top of it.
	 */
	protected FrameLayout _pagerContainer;
	/**
	 * Static, and separate from the list in PagerLayoutTabEventWell, so only instances of this
	 * class are checked; entries are removed when their view is detached from the window.
	 */
	protected static List<SnapView> _snapViews = new ArrayList<SnapView>();
	SnapView _snapView;

	public PagerLayoutTabOverlayEventWell(PagerLayout pagerLayout) {
		super(pagerLayout);

		_pagerLayout.setActivatedDefaultTouchEvent(false);
		_pagerLayout.addOnScreenSwitchListener(this);

		buildUI();
	}

	/**
	 * Children are added pager first, then SnapView, so the SnapView is drawn above the pager.
	 */
	protected void buildUI() {
		final Context context = this._pagerLayout.getContext();

		_pagerContainer = new FrameLayout(context);
		_snapView = new SnapView(context, 50, 1.5f);
		_snapView.setOnScreenSwitchListener(this);
		// Registered now and re-added on attach only when absent, so each view appears at most
		// once.
		_snapViews.add(_snapView);
		_snapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (!_snapViews.contains(_snapView)) {
					_snapViews.add(_snapView);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				_snapViews.remove(_snapView);
			}
		});

		FrameLayout.LayoutParams paramsPagerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		_pagerLayout.setLayoutParams(paramsPagerLayout);
		_pagerContainer.addView(_pagerLayout);

		_pagerContainer.addView(_snapView);
	}

	@Override
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return AVEDocument.NavigationModeType.TAB;
	}

	@Override
	public ViewGroup getNewLayout() {
		return _pagerContainer;
	}

	@Override
	public void actionEventDown() {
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
		if (isHandledScroll(gestureType, gestureDirection, null)
				&& (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical)) {

			// Set before the loop because this view is in the list and its orientation takes part
			// in the check.
			_snapView.setOrientation(_pagerLayout.getOrientation());

			boolean viewDoNotHandledThisGesture = false;
			for (SnapView snapView : _snapViews) {
				if (gestureType == ITouchEventWell.GestureType.ScrollVertical) {
					if (snapView.getOrientation() == 0 && snapView.getCurrentScreen() != 2) {
						// An horizontal view is not on the page screen, so we
						// don't manage this vertical gesture.
						viewDoNotHandledThisGesture = true;
					}
				} else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
					if (snapView.getOrientation() == 1 && snapView.getCurrentScreen() != 2) {
						// A vertical view is not on the page screen, so we
						// don't manage this horizontal gesture.
						viewDoNotHandledThisGesture = true;
					}
				}
			}

			// When nothing vetoes, the SnapView's answer becomes the result.
			if (!viewDoNotHandledThisGesture) {
				return _snapView.beginGesture(gestureType, gestureDirection, p);
			}

			// The gesture is consumed without being passed to this snap view
			return true;
		}

		return false;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
		return _snapView.endGesture(gestureType, gestureDirection);
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e, float distanceX) {
		return _snapView.scrollHorizontal(e, distanceX);
	}

	@Override
	public boolean scrollVertical(MotionEvent e, float distanceY) {
		return _snapView.scrollVertical(e, distanceY);
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		for (SnapView snapView : _snapViews) {
			if (snapView != _snapView && snapView.getCurrentScreen() != 2) {
				return false;
			}
		}

		return _snapView.fling(velocityX, velocityY);
	}

	@Override
	public void onScreenSwitched(SnapView sender, int screen, int previousScreen) {
		int currentScreen = this._pagerLayout.getCurrentScreen();
		if (screen != 2) {
			if (previousScreen > screen) {
				_pagerLayout.performScreenBeginSwitching(currentScreen - 1);
			} else if (previousScreen < screen) {
				_pagerLayout.performScreenBeginSwitching(currentScreen + 1);
			}
		}
	}

	@Override
	public void onSwitchStart(SnapView sender, int screen) {

	}

	@Override
	public void onSwitchCanceled(SnapView sender, int previousScreen) {

	}

	@Override
	public void onScreenSwitched(PagerLayout sender, int screen) {
		_snapView.snapToScreen(2);
	}

	@Override
	public void onScreenBeginSwitching(PagerLayout sender, int screen) {

	}
}
