/*
 * A paging container that sizes every child to its own exact size, lays them end to end along one
 * axis with a gap of _marginViews between them, and lets the user drag between them. In inversed
 * reading the children sit at negative coordinates, so the scroll offset for page n is the
 * negation of n*(size+margin). Releasing a drag either flings to a neighbouring page or settles on
 * the nearest one. snapToScreen then starts a Scroller animation that computeScroll advances each
 * frame and commits into _currentScreen when it ends. Screen-switch listeners hear when a switch
 * begins and when it completes, and the scroll listener receives every scroll change.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

public class PagerLayout extends ViewGroup {

	/**
	 * Drives the snap animations; setScrollerInterpolator replaces the instance, so callers
	 * holding getScroller() may keep a stale one.
	 */
	protected Scroller _scroller;

	/**
	 * Recomputed by initBounds after every layout: from the origin to the last child's far corner,
	 * or in inversed reading from the last child's top-left to this view's width and height.
	 */
	protected Rect _bounds;
	/**
	 * Spans from 0,0 to the last child's top-left corner, which is the scroll offset at which the
	 * last page is shown.
	 */
	protected Rect _scrollBounds;

	protected VelocityTracker _velocityTracker;
	protected int _touchSlop;
	protected int _maximumVelocity;
	/**
	 * Index of the page shown; setters clamp it to 0..childCount-1, and onSizeChanged uses it to
	 * realign the scroll.
	 */
	protected int _currentScreen;

	/**
	 * Target of a snap in progress, or INVALID_SCREEN when none is pending; computeScroll commits
	 * it once the animation finishes.
	 */
	protected int _nextScreen = INVALID_SCREEN;
	protected float _lastMotionX;
	protected float _lastMotionY;
	protected EventListenerList _onScreenSwitchListeners;
	protected int _touchState = TOUCH_STATE_REST;

	protected int _orientation;
	protected int _marginViews;
	/**
	 * Scroll offsets captured when the latest snap began, handed to the scroll listener on every
	 * scroll change until the next snap.
	 */
	private int _initialXScrollStarted;
	private int _initialYScrollStarted;
	protected OnScrollListener _onScrollListener;

	protected boolean _inversedReading;
	/**
	 * When false, onTouchEvent ignores events and returns false so they are not consumed.
	 */
	protected boolean _isActivated;

	private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 1000;
	protected static final int INVALID_SCREEN = -1;
	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Used both as the units argument (1000 ms, so pixels per second) and as the fling speed a
	 * release must exceed to change page.
	 */
	public static final int SNAP_VELOCITY = 1000;
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public PagerLayout(Context context) {
		super(context);
		// The listener list is created before init, so it exists before any layout or touch
		// callback can notify it.
		_onScreenSwitchListeners = new EventListenerList();
		init();
	}

	/**
	 * Constructor
	 *
	 * @param context
	 * @param attrs
	 */
	public PagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		_onScreenSwitchListeners = new EventListenerList();
		init();
	}

	/**
	 * Init values
	 */
	private void init() {

		_initialXScrollStarted = 0;
		_initialYScrollStarted = 0;

		_bounds = new Rect(0, 0, 0, 0);
		_scrollBounds = new Rect();

		// Decelerating with factor 2 makes snaps start fast and ease into the page.
		_scroller = new Scroller(getContext(), new DecelerateInterpolator(2f));

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// Finger movement must exceed this many pixels along the layout axis before a drag starts
		// scrolling.
		_touchSlop = configuration.getScaledTouchSlop();
		_maximumVelocity = configuration.getScaledMaximumFlingVelocity();

		_orientation = HORIZONTAL;
		_inversedReading = false;
		_marginViews = 0;

		_isActivated = true;
	}

	/**
	 * Set margins between views
	 *
	 * @param margin
	 */
	public void setMarginViews(int margin) {
		_marginViews = margin;
	}

	/**
	 * Get margins views
	 *
	 * @return margin
	 */
	public int getMarginViews() {
		return _marginViews;
	}

	/**
	 * Set orientation view
	 *
	 * @param orientation (VERTICAL or HORIZONTAL)
	 */
	public void setOrientation(int orientation) {
		// Only a real change triggers a relayout; the scroll position is not recomputed here.
		if (_orientation != orientation) {
			_orientation = orientation;
			requestLayout();
		}
	}

	/**
	 * Get orientation views
	 *
	 * @return orientation
	 */
	public int getOrientation() {
		return _orientation;
	}

	/**
	 * Set inversed reading mode
	 *
	 * @param inversedReading
	 */
	public void setInversedReading(boolean inversedReading) {
		_inversedReading = inversedReading;
		requestLayout();
	}

	/**
	 * Get inversed reading
	 *
	 * @return inversed reading
	 */
	public boolean isInversedReading() {
		return _inversedReading;
	}

	public Scroller getScroller() {
		return _scroller;
	}

    public int getMaximumVelocity() {
        return _maximumVelocity;
    }

    public void setScrollerInterpolator(Interpolator interpolator) {
        // A running snap is aborted before the swap; the new Scroller starts idle, so that snap is
        // not continued.
        if (!_scroller.isFinished()) {
            _scroller.abortAnimation();
        }

        _scroller = new Scroller(getContext(), interpolator);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int x = 0, y = 0;
		if (!_inversedReading) {

			if (_orientation == HORIZONTAL) {
				x = _currentScreen * w + _currentScreen * _marginViews;
			} else {
				y = _currentScreen * h + _currentScreen * _marginViews;
			}

		} else {

			if (_orientation == HORIZONTAL) {
				x = -(_currentScreen * w + _currentScreen * _marginViews);
			} else {
				y = -(_currentScreen * h + _currentScreen * _marginViews);
			}

		}

		scrollTo(x, y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getMode(widthMeasureSpec);
		if (width != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ViewSwitcher can only be used in EXACTLY mode.");
		}

		final int height = MeasureSpec.getMode(heightMeasureSpec);
		if (height != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ViewSwitcher can only be used in EXACTLY mode.");
		}

		// The children are given the same width and height as the workspace
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Uses the last child as placed by onLayout; with no children the previous rectangles are left
	 * unchanged.
	 */
	protected void initBounds() {
		int count = getChildCount();
		if (count > 0) {
			View v = getChildAt(count - 1);

			_scrollBounds.left = 0;
			_scrollBounds.top = 0;
			_scrollBounds.right = v.getLeft();
			_scrollBounds.bottom = v.getTop();

			if (!_inversedReading) {

				_bounds.left = 0;
				_bounds.top = 0;
				_bounds.right = v.getRight();
				_bounds.bottom = v.getBottom();

			} else {

				_bounds.left = v.getLeft();
				_bounds.top = v.getTop();
				_bounds.right = getWidth();
				_bounds.bottom = getHeight();

			}

		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int childLeft = 0;
		int childTop = 0;

		final int count = getChildCount();
        View child;
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				if (!_inversedReading) {

					if (_orientation == HORIZONTAL) {
						child.layout(childLeft, 0,
								childLeft + childWidth,
								child.getMeasuredHeight());
						childLeft += childWidth;
						childLeft += _marginViews;
					} else {
						child.layout(0, childTop, child.getMeasuredWidth(),
								childTop + childHeight);
						childTop += childHeight;
						childTop += _marginViews;
					}

				} else {

					if (_orientation == HORIZONTAL) {
						child.layout(-childLeft, 0, -childLeft
										+ childWidth, child.getMeasuredHeight());
						childLeft += childWidth;
						childLeft += _marginViews;
					} else {
						child.layout(0, -childTop, child.getMeasuredWidth(),
								-childTop + childHeight);
						childTop += childHeight;
						childTop += _marginViews;
					}

				}
			}
		}

		initBounds();
	}

	public Rect getBounds() {
		return _bounds;
	}

	public Rect getScrollBounds() {
		return _scrollBounds;
	}

	public void setActivatedDefaultTouchEvent(boolean isActivated) {
		_isActivated = isActivated;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (_isActivated) {
			// Every event, including ones that never become a drag, is added to the velocity
			// tracker.
			buildVelocityTracker(ev);

			final int action = ev.getAction();
			final float x = ev.getX();
			final float y = ev.getY();

			switch (action) {
			// Start motion detection
				case MotionEvent.ACTION_DOWN:
					// abortAnimation moves the scroller to its final position, so scrollTo
					// completes the interrupted snap at once; afterwards the scroller is finished
					// and the state below becomes TOUCH_STATE_REST.
					if (!_scroller.isFinished()) {
						_scroller.abortAnimation();
						scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
					}

					_lastMotionX = x;
					_lastMotionY = y;
					_touchState = _scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
					break;

				case MotionEvent.ACTION_MOVE:
					final int xDiff = (int) Math.abs(x - _lastMotionX);
					final int yDiff = (int) Math.abs(y - _lastMotionY);

					boolean xMoved = xDiff > _touchSlop;
					boolean yMoved = yDiff > _touchSlop;

					// Movement across the layout axis never starts a drag; once scrolling, the
					// state stays set until UP or CANCEL.
					if ((xMoved && _orientation == HORIZONTAL) || (yMoved && _orientation == VERTICAL)) {
						_touchState = TOUCH_STATE_SCROLLING;
					}

					if (_touchState == TOUCH_STATE_SCROLLING && getChildCount() > 0) {
						// Scroll to follow the motion event
						int deltaX = 0;
						// Previous minus current position, so a finger moving right or down gives
						// a negative delta that scrolls toward the start.
						int deltaY = (int) (_lastMotionY - y);
						deltaX = (int) (_lastMotionX - x);
						_lastMotionX = x;
						_lastMotionY = y;

						int scrollX = getScrollX();
						int scrollY = getScrollY();

						// The delta is clamped so the scroll stays between 0 and the last page's
						// offset, or between that negative offset and 0 in inversed reading.
						// Example: scrollX 30 and deltaX -50 give max(-30, -50) = -30, stopping
						// exactly at 0.
						int reelScrollX = 0;
						int reelScrollY = 0;

						if (!_inversedReading) {

							if (_orientation == HORIZONTAL) {

								// if trying to move right
								if (deltaX < 0) {
									// if we are not before the first view
									if (scrollX > 0) {
										reelScrollX = Math.max(-scrollX, deltaX);
									}
								}
								// if trying to move left
								else if (deltaX > 0) {
									// Example: last child right edge 3000, width 1000, scrollX
									// 1900 leaves 100; a deltaX of 250 is cut to 100.
									int availableToScroll = getChildAt(getChildCount() - 1)
											.getRight() - scrollX - getWidth();
									// if we are not after the last view
									if (availableToScroll > 0) {
										reelScrollX = Math.min(availableToScroll, deltaX);
									}
								}

							} else {

								// if trying to move up
								if (deltaY < 0) {
									// if we are not before the first view
									if (scrollY > 0) {
										reelScrollY = Math.max(-scrollY, deltaY);
									}
								}
								// if trying to move down
								else if (deltaY > 0) {
									int availableToScroll = getChildAt(getChildCount() - 1)
											.getBottom() - scrollY - getHeight();
									// if we are not after the last view
									if (availableToScroll > 0) {
										reelScrollY = Math.min(availableToScroll, deltaY);
									}
								}

							}

						} else {

							if (_orientation == HORIZONTAL) {

								// if trying to move left
								if (deltaX < 0) {
									// In inversed reading the last child's left edge is negative;
									// left -2020 and scrollX -2000 give -20, so a deltaX of -50 is
									// cut to -20.
									int availableToScroll = getChildAt(getChildCount() - 1).getLeft() - scrollX;

									// if we are not after the last view
									if (availableToScroll < 0) {
										reelScrollX = Math.max(availableToScroll, deltaX);
									}
								}
								// if trying to move right
								else if (deltaX > 0) {
									// if we are not after the first view
									if (scrollX < 0) {
										reelScrollX = Math.min(-scrollX, deltaX);
									}
								}

							} else {

								// if trying to move down
								if (deltaY < 0) {
									int availableToScroll = getChildAt(getChildCount() - 1).getTop() - scrollY;

									// if we are not after the last view
									if (availableToScroll < 0) {
										reelScrollY = Math.max(availableToScroll, deltaY);
									}
								}
								// if trying to move up
								else if (deltaY > 0) {
									// if we are not after the first view
									if (scrollY < 0) {
										reelScrollY = Math.min(-scrollY, deltaY);
									}
								}

							}

						}

						scrollBy(reelScrollX, reelScrollY);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					_touchState = TOUCH_STATE_REST;
					break;
				case MotionEvent.ACTION_UP:
					// Velocity is measured in pixels per second, capped at the system maximum
					// fling speed. A positive fling beyond SNAP_VELOCITY goes one page back in
					// normal reading and one forward in inversed reading; at either end, or when
					// slower, the nearest page is chosen instead.
					if (_touchState == TOUCH_STATE_SCROLLING) {
						final VelocityTracker velocityTracker = _velocityTracker;
						velocityTracker.computeCurrentVelocity(SNAP_VELOCITY,
								_maximumVelocity);
						int velocityX = (int) velocityTracker.getXVelocity();
						int velocityY = (int) velocityTracker.getYVelocity();

						int screen = INVALID_SCREEN;
						if (!_inversedReading) {

							if (_orientation == HORIZONTAL) {
								if (velocityX > SNAP_VELOCITY && _currentScreen > 0) {
									screen = _currentScreen - 1;
								} else if (velocityX < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
									screen = _currentScreen + 1;
								}
							} else {
								if (velocityY > SNAP_VELOCITY && _currentScreen > 0) {
									screen = _currentScreen - 1;
								} else if (velocityY < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
									screen = _currentScreen + 1;
								}
							}

						} else {

							if (_orientation == HORIZONTAL) {

								if (velocityX < -SNAP_VELOCITY && _currentScreen > 0) {
									screen = _currentScreen - 1;
								} else if (velocityX > SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
									screen = _currentScreen + 1;
								}

							} else {

								if (velocityY < -SNAP_VELOCITY && _currentScreen > 0) {
									screen = _currentScreen - 1;
								} else if (velocityY > SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
									screen = _currentScreen + 1;
								}

							}

						}

						if (screen != INVALID_SCREEN) {
							snapToScreen(screen);
						} else {
							snapToDestination();
						}

						// The tracker is released and cleared so the next event obtains a fresh
						// one.
						if (_velocityTracker != null) {
							_velocityTracker.recycle();
							_velocityTracker = null;
						}
					}

					// A release that never became a drag causes no snap.
					_touchState = TOUCH_STATE_REST;
					break;
			}

			return true;
		}
		return false;
	}

	public void snapToDestination() {
		if (!_inversedReading) {

			if (_orientation == HORIZONTAL) {
				final int screenWidth = getWidth() + _marginViews;
				// Rounds to the nearest screen by adding half a page before the integer division.
				// For example, width 1000, no margin and scrollX 1600 give (1600 + 500) / 1000 = 2. The
				// margin between views is part of the page size, and a zero size throws
				// ArithmeticException.
				final int whichScreen = (getScrollX() + (screenWidth / 2))
						/ screenWidth;
				snapToScreen(whichScreen);
			} else {
				final int screenHeight = getHeight() + _marginViews;
				final int whichScreen = (getScrollY() + (screenHeight / 2))
						/ screenHeight;
				snapToScreen(whichScreen);
			}

		} else {

			if (_orientation == HORIZONTAL) {
				final int screenWidth = getWidth() + _marginViews;
				// Offsets are negative in inversed reading, so they are negated before rounding:
				// scrollX -1600 with width 1000 gives (1600 + 500) / 1000 = 2.
				final int whichScreen = (-getScrollX() + (screenWidth / 2))
						/ screenWidth;
				snapToScreen(whichScreen);
			} else {
				final int screenHeight = getHeight() + _marginViews;
				final int whichScreen = (-getScrollY() + (screenHeight / 2))
						/ screenHeight;
				snapToScreen(whichScreen);
			}

		}
	}

	public void snapToScreen(int whichScreen) {
		snapToScreen(whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
	}

	public void snapToScreen(int whichScreen, long duration) {
		// Calls made while an animation is still running are ignored entirely; the target is
		// clamped, so with no children it becomes 0.
		if (_scroller.isFinished()) {
			whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
			_nextScreen = whichScreen;

			// Begin-switching is announced only when the page actually changes; snapping back to
			// the same page only animates.
			if (_nextScreen != _currentScreen) {
				performScreenBeginSwitching(_nextScreen);
			}

			int sx = 0, sy = 0, dx = 0, dy = 0, newX = 0, newY = 0, snapDuration = 0;

			if (!_inversedReading) {

				if (_orientation == HORIZONTAL) {
					sx = getScrollX();
					// Duration scales with distance, one full duration per view width. Example:
					// width 1000, margin 0, scrollX 1600, target 2 gives newX 2000, dx 400 and 400
					// ms of the default 1000.
					newX = getWidth() * whichScreen + _marginViews
							* whichScreen;
					dx = newX - getScrollX();
					snapDuration = (int) ((float) Math.abs(dx)
							/ getWidth() * duration);
				} else {
					sy = getScrollY();
					newY = getHeight() * whichScreen + _marginViews
							* whichScreen;
					dy = newY - getScrollY();
					snapDuration = (int) ((float) Math.abs(dy)
							/ getHeight() * duration);
				}

			} else {

				if (_orientation == HORIZONTAL) {
					sx = getScrollX();
					newX = -(getWidth() * whichScreen + _marginViews
							* whichScreen);
					dx = newX - getScrollX();
					snapDuration = (int) ((float) Math.abs(dx)
							/ getWidth() * duration);
				} else {
					sy = getScrollY();
					newY = -(getHeight() * whichScreen + _marginViews
							* whichScreen);
					dy = newY - getScrollY();
					snapDuration = (int) ((float) Math.abs(dy)
							/ getHeight() * duration);
				}

			}

			// Recorded before the animation so scroll listeners can relate each step to where the
			// snap started.
			_initialXScrollStarted = getScrollX();
			_initialYScrollStarted = getScrollY();
			_scroller.startScroll(sx, sy, dx, dy, snapDuration);

			// Redrawing makes the framework call computeScroll, which drives the animation.
			invalidate();
		}
	}

	@Override
	public void computeScroll() {

		// While animating, each frame applies the scroller's position and requests another frame;
		// after the animation the pending target is committed and announced, or just cleared when
		// it equals the current page.
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidate();
		} else if (_nextScreen != _currentScreen
				&& _nextScreen != INVALID_SCREEN) {
			_currentScreen = Math.max(0, Math.min(_nextScreen, getChildCount() - 1));
			performScreenSwitched(_currentScreen);
			_nextScreen = INVALID_SCREEN;
		} else if (_nextScreen == _currentScreen && _nextScreen != INVALID_SCREEN) {
			_nextScreen = INVALID_SCREEN;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		performScroll(_initialXScrollStarted, _initialYScrollStarted, h, v, oldh, oldv);

		super.onScrollChanged(h, v, oldh, oldv);
	}

	public int getCurrentScreen() {
		return _currentScreen;
	}

	public void setCurrentScreen(int currentScreen) {
		// Jumps without animation and fires both listener calls synchronously, even when the index
		// is unchanged; a running snap and _nextScreen are left untouched. Before layout the width
		// is 0, so the offset is 0 until onSizeChanged realigns it.
		_currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));

		performScreenBeginSwitching(_currentScreen);

		int x = 0, y = 0;
		if (!_inversedReading) {
			if (_orientation == HORIZONTAL) {
				x = _currentScreen * getWidth() + _currentScreen * _marginViews;
			} else {
				y = _currentScreen * getHeight() + _currentScreen
						* _marginViews;
			}
		} else {
			if (_orientation == HORIZONTAL) {
				x = -(_currentScreen * getWidth() + _currentScreen * _marginViews);
			} else {
				y = -(_currentScreen * getHeight() + _currentScreen * _marginViews);
			}
		}

		scrollTo(x, y);

		performScreenSwitched(_currentScreen);

		invalidate();
	}

	public void addOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		_onScreenSwitchListeners.add(OnScreenSwitchListener.class,
                onScreenSwitchListener);
	}

	public void removeOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		_onScreenSwitchListeners.remove(OnScreenSwitchListener.class,
                onScreenSwitchListener);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		_onScrollListener = onScrollListener;
	}

	/**
	 * Delivered on the calling thread to each listener registered for OnScreenSwitchListener.
	 */
	public void performScreenBeginSwitching(int whichScreen) {
		OnScreenSwitchListener[] listeners = _onScreenSwitchListeners
				.getListeners(OnScreenSwitchListener.class);
		for (OnScreenSwitchListener l : listeners) {
			l.onScreenBeginSwitching(this, whichScreen);
		}
	}

	public void performScreenSwitched(int whichScreen) {
		OnScreenSwitchListener[] listeners = _onScreenSwitchListeners
				.getListeners(OnScreenSwitchListener.class);
		for (OnScreenSwitchListener l : listeners) {
			l.onScreenSwitched(this, whichScreen);
		}
	}

	/**
	 * Obtains a tracker lazily, so one exists from the first event of a gesture until it is
	 * recycled.
	 */
	public void buildVelocityTracker(MotionEvent ev) {
		if (_velocityTracker == null) {
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(ev);
	}

	public VelocityTracker getVelocityTracker() {
		return _velocityTracker;
	}

	/**
	 * Safe to call repeatedly; after it the next touch event obtains a new tracker.
	 */
	public void recycleVelocityTracker() {
		if (_velocityTracker != null) {
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}

	public void performScroll(int initialXScrollStarted, 
			int initialYScrollStarted, int h, int v, int oldh, int oldv) {
		
		// Without a scroll listener, scroll changes are not reported.
		if (_onScrollListener != null) {
			_onScrollListener.onScroll(initialXScrollStarted,
					initialYScrollStarted, h, v, oldh, oldv);
		}
	}

	/**
	 * onScreenBeginSwitching receives the target when a snap to another page starts or
	 * setCurrentScreen runs; onScreenSwitched follows when the animation ends or immediately from
	 * setCurrentScreen.
	 */
	public interface OnScreenSwitchListener extends EventListener {
		void onScreenBeginSwitching(PagerLayout workspace, int screen);

		void onScreenSwitched(PagerLayout workspace, int screen);
	}

	/**
	 * h and v are the new scroll offsets, oldh and oldv the previous ones, next to the offsets at
	 * which the latest snap began.
	 */
	public interface OnScrollListener {
		void onScroll(int initialXScrollStarted, int initialYScrollStarted,
				int h, int v, int oldh, int oldv);
	}

}
