/*
 * Stops running scroll animations on touch down, drags the pager by each move delta, and on touch
 * up picks which screen to settle on from the release velocity. Each move is clamped so the scroll
 * offset stays between the first screen and the far edge of the last child. In inversed reading
 * the content lies at negative offsets, so the clamps and the velocity directions are mirrored.
 * mTouchState carries the gesture from down through moves to up. Up only snaps and recycles the
 * velocity tracker when a move has set the state to scrolling, then resets it to rest.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class PagerLayoutScrollEventWell extends PagerLayoutEventWell {

	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Rest until a move reports a non-zero delta; actionEventUp reads it to decide whether to
	 * snap, then sets it back to rest.
	 */
	protected int mTouchState = TOUCH_STATE_REST;

	public PagerLayoutScrollEventWell(PagerLayout pagerLayout) {
		super(pagerLayout);

		// The pager's default touch handling is switched off so that these action methods drive
		// the scrolling.
		pagerLayout.setActivatedDefaultTouchEvent(false);
	}

	@Override
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return AVEDocument.NavigationModeType.SCROLL;
	}

	@Override
	public ViewGroup getNewLayout() {
		return _pagerLayout;
	}

	/**
	 * Stops any running scroller animation and pins the scroll position at the point it had
	 * reached, so the next move continues from where the content is shown.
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
		_pagerLayout.buildVelocityTracker(event);
		if (deltaX != 0) {
			mTouchState = TOUCH_STATE_SCROLLING;
		}

		if (mTouchState == TOUCH_STATE_SCROLLING) {
			final int scrollX = _pagerLayout.getScrollX();
			if (!_pagerLayout.isInversedReading()) {
				if (deltaX < 0) {
					// Scroll left, without going past the first screen
					if (scrollX > 0) {
						// Math.max keeps the step from passing offset 0: with scrollX 30 and
						// deltaX -50 the step is -30, landing on the first screen.
						_pagerLayout.scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0) {
					// Scroll right, without going past the last screen
					final int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getRight() - scrollX
							- _pagerLayout.getWidth();
					if (availableToScroll > 0) {
						_pagerLayout.scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
			} else {
				if (deltaX < 0) {
					// Scroll left, without going past the last screen
					final int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getLeft() - scrollX;
					if (availableToScroll < 0) {
						_pagerLayout.scrollBy(Math.max(availableToScroll, deltaX), 0);
					}
				} else if (deltaX > 0) {
					// Scroll right, without going past the first screen
					if (scrollX < 0) {
						// Math.min stops at offset 0: scrollX -40 with deltaX 100 scrolls 40.
						_pagerLayout.scrollBy(Math.min(-scrollX, deltaX), 0);
					}
				}
			}
		}
	}

	@Override
	public void actionEventMoveY(MotionEvent event, int deltaY) {
		_pagerLayout.buildVelocityTracker(event);
		if (deltaY != 0) {
			mTouchState = TOUCH_STATE_SCROLLING;
		}

		if (mTouchState == TOUCH_STATE_SCROLLING) {
			final int scrollY = _pagerLayout.getScrollY();
			if (!_pagerLayout.isInversedReading()) {
				if (deltaY < 0) {
					// Scroll up, without going past the first screen
					if (scrollY > 0) {
						_pagerLayout.scrollBy(0, Math.max(-scrollY, deltaY));
					}
				} else if (deltaY > 0) {
					// Scroll down, without going past the last screen
					final int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getBottom()
							- scrollY - _pagerLayout.getHeight();
					if (availableToScroll > 0) {
						_pagerLayout.scrollBy(0, Math.min(availableToScroll, deltaY));
					}
				}
			} else {
				if (deltaY < 0) {
					// Scroll up, without going past the last screen
					final int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getTop() - scrollY;
					if (availableToScroll < 0) {
						_pagerLayout.scrollBy(0, Math.max(availableToScroll, deltaY));
					}
				} else if (deltaY > 0) {
					// Scroll down, without going past the first screen
					if (scrollY < 0) {
						_pagerLayout.scrollBy(0, Math.min(-scrollY, deltaY));
					}
				}
			}
		}

	}

	/**
	 * The tracker's velocities are in pixels per second, capped by the pager's maximum velocity.
	 */
	@Override
	public void actionEventUp() {
		if (mTouchState == TOUCH_STATE_SCROLLING) {
			final VelocityTracker velocityTracker = _pagerLayout.getVelocityTracker();
			velocityTracker.computeCurrentVelocity(1000, _pagerLayout.getMaximumVelocity());

			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();
			int nextScreen = -1;
			int currentScreen = _pagerLayout.getCurrentScreen();

			// A release faster than 1000 pixels per second moves one screen; in normal reading a
			// positive velocity, with the finger moving right or down, goes back: velocityX 1500
			// on screen 3 picks screen 2. Orientation 0 reads X velocity, any other value reads Y.
			if (!_pagerLayout.isInversedReading()) {
				if (_pagerLayout.getOrientation() == 0) {
					if (velocityX > 1000 && currentScreen > 0) {
						nextScreen = currentScreen - 1;
					} else if (velocityX < -1000 && currentScreen < _pagerLayout.getChildCount() - 1) {
						nextScreen = currentScreen + 1;
					}
				} else {
					if (velocityY > 1000 && currentScreen > 0) {
						nextScreen = currentScreen - 1;
					} else if (velocityY < -1000 && currentScreen < _pagerLayout.getChildCount() - 1) {
						nextScreen = currentScreen + 1;
					}
				}
			} else {
				if (_pagerLayout.getOrientation() == 0) {
					if (velocityX < -1000 && currentScreen > 0) {
						nextScreen = currentScreen - 1;
					} else if (velocityX > 1000 && currentScreen < _pagerLayout.getChildCount() - 1) {
						nextScreen = currentScreen + 1;
					}
				} else {
					if (velocityY < -1000 && currentScreen > 0) {
						nextScreen = currentScreen - 1;
					} else if (velocityY > 1000 && currentScreen < _pagerLayout.getChildCount() - 1) {
						nextScreen = currentScreen + 1;
					}
				}
			}

			// nextScreen stays -1 when the release is too slow or the edge screen is already
			// reached.
			if (nextScreen != -1) {
				_pagerLayout.snapToScreen(nextScreen);
			} else {
				// Switch back to the current screen
				_pagerLayout.snapToDestination();
			}

			_pagerLayout.recycleVelocityTracker();
		}
		mTouchState = TOUCH_STATE_REST;
	}

}
