/*
 * Adds a SnapView to the pager and turns its screen switches into one-page moves of the pager. In
 * overlay mode a FrameLayout stacks the SnapView over the pager; otherwise the SnapView is built
 * around the pager. beginGesture decides once per gesture whether the SnapView takes it, storing
 * the choice in _isHandledBySnapView. The scroll, fling and endGesture callbacks route on that
 * flag, and endGesture clears it. When the SnapView settles off screen 2, the pager moves one
 * page. When the pager finishes a switch, the SnapView is snapped back to screen 2. This keeps
 * screen 2 as the resting state that the static list checks across all instances.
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

public class PagerLayoutTabEventWell extends PagerLayoutEventWell implements SnapView.OnScreenSwitchListener, PagerLayout.OnScreenSwitchListener {

	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;

	protected int mTouchState = TOUCH_STATE_REST;
	protected LinearLayout _arrowLayout;
	protected LinearLayout _arrowLayoutR;
	protected LinearLayout.LayoutParams _arrowLayoutParams;

	/**
	 * Static, so it holds the SnapView of every instance of this class, and the gesture checks
	 * below look at all of them; an entry is removed while its view is detached from the window.
	 */
	protected static List<SnapView> _snapViews = new ArrayList<SnapView>();
	private SnapView _snapView;
	private FrameLayout _frameLayout;
	private ViewGroup _container;

	/**
	 * Set by beginGesture and cleared by endGesture; scroll and fling calls between them read it
	 * to choose the SnapView or the base class.
	 */
	protected boolean _isHandledBySnapView = false;
	protected boolean _overlay = false;

	public PagerLayoutTabEventWell(PagerLayout pagerLayout, boolean overlay) {
		super(pagerLayout);

		_pagerLayout.setActivatedDefaultTouchEvent(false);
		// Registers for the pager's switch events so onScreenSwitched(PagerLayout, int) can return
		// the SnapView to screen 2.
		_pagerLayout.addOnScreenSwitchListener(this);

		_overlay = overlay;

		buildUI();
	}

	/**
	 * The pager gets MATCH_PARENT params before being placed in its container; getNewLayout then
	 * returns the container, not the pager.
	 */
	protected void buildUI() {
		final Context context = _pagerLayout.getContext();

		FrameLayout.LayoutParams paramsPagerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		_pagerLayout.setLayoutParams(paramsPagerLayout);

		if (_overlay) {
			_snapView = new SnapView(context, 50, 1.5f);
			_frameLayout = new FrameLayout(context);
			_frameLayout.addView(_pagerLayout);
			_frameLayout.addView(_snapView);
			_container = _frameLayout;
		} else {
			_snapView = new SnapView(context, _pagerLayout, 50, 1.5f);
			_container = _snapView;
		}
		_snapView.setOnScreenSwitchListener(this);

		// Added at build time and re-added on attach only if absent, so a view never appears twice
		// after a detach and reattach.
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

	}

	@Override
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return AVEDocument.NavigationModeType.TAB;
	}

	@Override
	public ViewGroup getNewLayout() {
		return _container;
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
		boolean pagerLayoutCanConsume = false;
		_isHandledBySnapView = false;

		if (isHandledScroll(gestureType, gestureDirection, null)) {

			if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical) {
				// Copies the pager's orientation first, since the list check below reads this
				// view's orientation too.
				_snapView.setOrientation(_pagerLayout.getOrientation());

				for (SnapView snapView : _snapViews) {
					if (gestureType == ITouchEventWell.GestureType.ScrollVertical) {
						if (snapView.getOrientation() == 0 && snapView.getCurrentScreen() != 2) {
							// An horizontal view is not on the page screen, so we
							// don't manage this vertical gesture.
							pagerLayoutCanConsume = true;
							break;
						}
					} else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
						if (snapView.getOrientation() == 1 && snapView.getCurrentScreen() != 2) {
							// A vertical view is not on the page screen, so we
							// don't manage this horizontal gesture.
							pagerLayoutCanConsume = true;
							break;
						}
					}
				}

				if (!pagerLayoutCanConsume) {
					pagerLayoutCanConsume = _snapView.beginGesture(gestureType, gestureDirection, p);
				}
			}

			_isHandledBySnapView = pagerLayoutCanConsume;
		}

		if (!pagerLayoutCanConsume) {
			pagerLayoutCanConsume = super.beginGesture(gestureType, gestureDirection, p);
		}

		return pagerLayoutCanConsume;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
		boolean pagerLayoutCanConsume = false;
		if (_isHandledBySnapView) {
			pagerLayoutCanConsume = _snapView.endGesture(gestureType, gestureDirection);
		} else {
			pagerLayoutCanConsume = super.endGesture(gestureType, gestureDirection);
		}

		_isHandledBySnapView = false;

		return pagerLayoutCanConsume;
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e, float distanceX) {
		boolean pagerLayoutCanConsume = false;

		if (_isHandledBySnapView) {
			pagerLayoutCanConsume = _snapView.scrollHorizontal(e, distanceX);
		} else {
			pagerLayoutCanConsume = super.scrollHorizontal(e, distanceX);
		}

		return pagerLayoutCanConsume;
	}

	@Override
	public boolean scrollVertical(MotionEvent e, float distanceY) {
		boolean pagerLayoutCanConsume = false;

		if (_isHandledBySnapView) {
			pagerLayoutCanConsume = _snapView.scrollVertical(e, distanceY);
		} else {
			pagerLayoutCanConsume = super.scrollVertical(e, distanceY);
		}

		return pagerLayoutCanConsume;
	}

	/**
	 * Flings reach the SnapView only when beginGesture gave it the gesture and every other
	 * SnapView rests on screen 2. Otherwise the result is false, and the base class is not asked.
	 */
	@Override
	public boolean fling(float velocityX, float velocityY) {
		boolean pagerLayoutCanConsume = false;
		if (_isHandledBySnapView) {
			for (SnapView snapView : _snapViews) {
				if (snapView != _snapView && snapView.getCurrentScreen() != 2) {
					return false;
				}
			}

			pagerLayoutCanConsume = _snapView.fling(velocityX, velocityY);
		}

		return pagerLayoutCanConsume;
	}

	@Override
	public void onScreenSwitched(SnapView sender, int screen, int previousScreen) {
		int currentScreen = _pagerLayout.getCurrentScreen();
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
