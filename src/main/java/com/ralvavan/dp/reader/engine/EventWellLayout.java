/*
 * Takes raw touches as a transparent FrameLayout and routes each recognised gesture to an ordered
 * list of ITouchEventWell receivers. Events with two or more pointers go to a
 * ScaleGestureDetector; single-pointer events go to a GestureDetector, whose callbacks are
 * implemented here. Taps and double taps are offered from the front of the list until one receiver
 * accepts. Scale and scroll remember the accepting receiver as a priority view and send it the
 * later callbacks until the gesture ends. A single-pointer ACTION_UP ends the scroll, sends
 * TouchUp and clears both scroll priority fields.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventWellLayout extends FrameLayout implements OnScaleGestureListener, OnGestureListener,
		OnDoubleTapListener {

	/**
	 * Created by the first getInstance call with that call's context; later calls return it and
	 * ignore their context until releaseInstance clears it.
	 */
	private static EventWellLayout _instance;

	/**
	 * Set by dispatchScrollX and dispatchScrollY, read by endScroll and touchUp, and reset to None
	 * by endScroll.
	 */
	private GestureDirection _gestureDirectionHorizontal = GestureDirection.None;
	private GestureDirection _gestureDirectionVertical = GestureDirection.None;
	/**
	 * _isScaleEnded is set by onScaleEnd and blocks taps and scrolls. It is cleared only after the
	 * GestureDetector has handled the next single-pointer event, so callbacks fired by that event
	 * still see it set.
	 */
	private boolean _isActivated = true, _isScaleEnded = false;

	/**
	 * calculatePoint returns this same instance on every call, so a caller that keeps the Point
	 * sees it change on the next call.
	 */
	private Point _pointRecycle = new Point();
	private int[] _locationOnScreenRecycle = new int[2];

	/**
	 * Index 0 is asked first. Iterating over a copy-on-write list uses a snapshot, so receivers
	 * can add or remove entries during dispatch without breaking the loop.
	 */
	private CopyOnWriteArrayList<ITouchEventWell> _viewsWantEvents = new CopyOnWriteArrayList<ITouchEventWell>();
	/**
	 * Each holds the receiver that accepted the current scale or scroll. One view may hold both
	 * scroll fields.
	 */
	private ITouchEventWell _scalePriorityView = null;
	private ITouchEventWell _scrollHorizontalPriorityView = null;
	private ITouchEventWell _scrollVerticalPriorityView = null;

	/**
	 * Field initializers run after super(context), so getContext() already returns the context
	 * here.
	 */
	private ScaleGestureDetector _scaleDetector = new ScaleGestureDetector(this.getContext(), this);
	private GestureDetector _gestureDetector;
	/**
	 * True until the first onScroll of a drag picks the receivers; endScroll sets it back.
	 */
	private boolean _firstScroll;
	/**
	 * When true, calculatePoint adds this layout's screen position to event coordinates.
	 */
	private boolean _positionfromScreen;

	/**
	 * Records which axis found the scroll receiver on the first scroll of a drag.
	 */
	private ScrollPriorityType _scrollPriorityType;

	public enum ScrollPriorityType {
		Horizontal,
		Vertical,
		Pan
	}

	public EventWellLayout(Context context) {
		super(context);
		_gestureDetector = new GestureDetector(context, this);
		_gestureDetector.setOnDoubleTapListener(this);
		_firstScroll = true;
		_positionfromScreen = false;

		buildUI();
	}

	public static EventWellLayout getInstance(Context c) {
		if (_instance == null) {
			_instance = new EventWellLayout(c);
		}
		return _instance;
	}

	public static void releaseInstance() {
		_instance = null;
	}

	private void buildUI() {
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Replaces the whole list with a copy, so later changes to the caller's list have no effect.
	 */
	public void setViewToReceiveEventsInOrder(List<ITouchEventWell> views) {
		_viewsWantEvents = new CopyOnWriteArrayList<ITouchEventWell>(views);
	}

	public void addViewLastToReceiveEvents(ITouchEventWell view) {
		if (view != null) {
			_viewsWantEvents.add(view);
		}
	}

	public void addViewToReceiveEvents(ITouchEventWell view) {
		if (view != null) {
			_viewsWantEvents.add(0, view);
		}
	}

	/**
	 * The new view goes just before the anchor, so it is asked earlier. If the anchor is absent,
	 * it goes to the front.
	 */
	public void addViewToReceiveEventsBeforeView(ITouchEventWell view, ITouchEventWell anchorView) {
		int index = _viewsWantEvents.indexOf(anchorView);
		if (view != null) {
			if (index != -1) {
				_viewsWantEvents.add(index, view);
			} else {
				_viewsWantEvents.add(0, view);
			}
		}
	}

	public void removeViewToReceiveEvents(ITouchEventWell view) {
		_viewsWantEvents.remove(view);
	}

	/**
	 * Does nothing when viewRemoved is absent. Otherwise viewAdded takes the same index, keeping
	 * its place in the order.
	 */
	public void replaceViewToReceiveEvents(ITouchEventWell viewRemoved, ITouchEventWell viewAdded) {
		int viewIndex = _viewsWantEvents.indexOf(viewRemoved);
		if (viewIndex != -1) {
			_viewsWantEvents.remove(viewRemoved);
			_viewsWantEvents.add(viewIndex, viewAdded);
		}
	}

	public void clearViewToReceiveEvents() {
		_viewsWantEvents.clear();
	}

	/**
	 * LifeCycle method to desactivate the handle out of events in layer.
	 */
	public void desactivate() {
		_isActivated = false;
	}

	/**
	 * LifeCycle method to activate the handle out of events in layer.
	 */
	public void activate() {
		_isActivated = true;
	}

	public void setPositionFromScreen(boolean positionfromScreen) {
		_positionfromScreen = positionfromScreen;
	}

	/**
	 * To change a drag & drop if the view not handle the event, we search a
	 * other view to handle this event.
	 *
	 * @param view
	 *            Listener of event
	 * @param e
	 *            MotionEvent
	 * @return True if another view handle event, False otherwise.
	 */
	public boolean handleEventByAnotherLayoutElement(LayoutElementEventWellListener<?> view, MotionEvent e) {
		// Builds a screen point from the element's screen location plus the event's local offset.
		// It then tests, from the list end backwards, only the receivers that come before the
		// given view. For example, with [A, B, C] and view B, only A is asked. If the view is not
		// in the list, the result is false.
		boolean isHandledEvent = false;

		view.getLayoutElement().getLocationOnScreen(_locationOnScreenRecycle);
		Point point = calculatePoint(_locationOnScreenRecycle[0] + (int) e.getX(), _locationOnScreenRecycle[1]
				+ (int) e.getY());

		ITouchEventWell viewITouch;
		boolean isViewFinded = false;
		int size = _viewsWantEvents.size();
		for (int i = size - 1; i >= 0; i--) {
			viewITouch = _viewsWantEvents.get(i);
			if (viewITouch != null && view == viewITouch) {
				isViewFinded = true;
			} else if (isViewFinded) {
				isHandledEvent = viewITouch.isContainsGesture(point);
				if (isHandledEvent) {
					return isHandledEvent;
				}
			}
		}

		return isHandledEvent;
	}

	/**
	 * To handle the MotionEvent of another view.
	 *
	 * @param view
	 *            View
	 * @param e
	 *            The MotionEvent.
	 */
	public void onBridgeTouchEvent(LayoutElementEventWellListener<?> view, MotionEvent e) {
		view.getLayoutElement().getLocationOnScreen(_locationOnScreenRecycle);
		// Shifts the caller's event in place by the element's screen location, so the event keeps
		// the offset after this call.
		e.offsetLocation(_locationOnScreenRecycle[0], _locationOnScreenRecycle[1]);

		onTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean isHandledEvent = false;
		// When deactivated, no detector sees the event; any scroll in progress is ended and false
		// is returned.
		if (_isActivated) {
			try {
				// Multi-pointer events never reach the GestureDetector, so scrolls and taps are
				// not fed while scaling.
				if (e.getPointerCount() > 1) {
					isHandledEvent = _scaleDetector.onTouchEvent(e);
				} else if (e.getPointerCount() == 1) {
					isHandledEvent = _gestureDetector.onTouchEvent(e);
					if (_isScaleEnded) {
						_isScaleEnded = false;
					}
				}

				// onFling runs inside the GestureDetector call above, so it still sees the
				// priority views. endScroll then sends endGesture. touchUp runs before the fields
				// are cleared, but endScroll has already reset both directions, so TouchUp always
				// carries None.
				if (e.getPointerCount() == 1 && e.getAction() == MotionEvent.ACTION_UP) {
					endScroll();
					touchUp(calculatePoint(e.getX(), e.getY()));
					_scrollHorizontalPriorityView = null;
					_scrollVerticalPriorityView = null;
				}

			} catch (Exception excp) {
				// Any exception is logged and swallowed; the return keeps whatever value was set
				// before it was thrown.
				Log.e("EventWellLayout", "" + excp.toString());
				excp.printStackTrace();
			}
		} else {
			if (_isScaleEnded) {
				_isScaleEnded = false;
			}
			endScroll();
		}

		return isHandledEvent;
	}

	/**
	 * The horizontal priority view, or else the vertical one, gets TouchUp whatever it returns.
	 * The other receivers are then asked in order until one accepts.
	 */
	public void touchUp(Point point) {
		if (_scrollHorizontalPriorityView != null) {
			_scrollHorizontalPriorityView.beginGesture(GestureType.TouchUp, _gestureDirectionHorizontal, point);
		} else if (_scrollVerticalPriorityView != null) {
			_scrollVerticalPriorityView.beginGesture(GestureType.TouchUp, _gestureDirectionVertical, point);
		}

		for (ITouchEventWell view : _viewsWantEvents) {
			if (view != null && view != _scrollHorizontalPriorityView && view != _scrollVerticalPriorityView) {
				if (view.beginGesture(GestureType.TouchUp, GestureDirection.None, point)) {
					break;
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		boolean isHandledEvent = false;

		Point point = calculatePoint((int) e.getX(), (int) e.getY());
		for (ITouchEventWell view : _viewsWantEvents) {
			if (view != null && (!isHandledEvent || view instanceof LayoutContainer)) {
				isHandledEvent = view.beginGesture(GestureType.OnDown, GestureDirection.None, point);
			}
		}

		// Returning true makes onTouchEvent report ACTION_DOWN as handled, so the view keeps
		// getting the rest of the gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps right after a pinch are ignored, so releasing the fingers is not read as a tap.
		if (!_isScaleEnded) {
			boolean isHandledEvent = false;

			Point point = calculatePoint((int) e.getX(), (int) e.getY());
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					isHandledEvent = view.beginGesture(GestureType.SingleTapUp, GestureDirection.None, point);
					if (isHandledEvent) {
						return isHandledEvent;
					}
				}
			}
			return isHandledEvent;

		}
		return false;
	}

	/**
	 * Does not clear the priority fields. When one view holds both axes, it gets endGesture twice:
	 * ScrollHorizontal first, then ScrollVertical.
	 */
	public void endScroll() {
		_firstScroll = true;

		if (_scrollHorizontalPriorityView != null) {
			_scrollHorizontalPriorityView.endGesture(GestureType.ScrollHorizontal, _gestureDirectionHorizontal);
		}

		if (_scrollVerticalPriorityView != null) {
			_scrollVerticalPriorityView.endGesture(GestureType.ScrollVertical, _gestureDirectionVertical);
		}

		_gestureDirectionHorizontal = GestureDirection.None;
		_gestureDirectionVertical = GestureDirection.None;
	}

	/**
	 * Send a horizontal scroll to other views.
	 * <p/>
	 * A view is on priority when it's on top.
	 *
	 * @param distanceX
	 * @param point
	 * @return True if a view handles the scroll, False otherwise.
	 */
	public boolean dispatchScrollX(float distanceX, Point point) {
		boolean isHandledEventScrollH = false;

		// GestureDetector passes the previous minus the current position, so a finger moving right
		// gives a negative distance. For example, -5 becomes Right.
		_gestureDirectionHorizontal = GestureDirection.None;
		if (distanceX < 0) {
			_gestureDirectionHorizontal = GestureDirection.Right;
		} else if (distanceX > 0) {
			_gestureDirectionHorizontal = GestureDirection.Left;
		}

		_scrollHorizontalPriorityView = null;

		// A pager already holding the vertical scroll also takes the horizontal one without being
		// asked, and the result counts as handled whatever beginGesture returns.
		if (_scrollVerticalPriorityView != null && _scrollVerticalPriorityView instanceof PagerLayoutEventWell) {
			_scrollHorizontalPriorityView = _scrollVerticalPriorityView;
			_scrollHorizontalPriorityView.beginGesture(GestureType.ScrollHorizontal, _gestureDirectionHorizontal,
					point);

			isHandledEventScrollH = true;
		}

		if (_scrollHorizontalPriorityView == null) {
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					isHandledEventScrollH = view.beginGesture(GestureType.ScrollHorizontal, _gestureDirectionHorizontal,
							point);
					if (isHandledEventScrollH) {
						_scrollHorizontalPriorityView = view;
						return isHandledEventScrollH;
					}
				}
			}
		}

		return isHandledEventScrollH;
	}

	/**
	 * Send a vertical scroll to other views.
	 * <p/>
	 * A view is on priority when it's on top.
	 *
	 * @param distanceY
	 * @param point
	 * @return True if a view handles the scroll, False otherwise.
	 */
	public boolean dispatchScrollY(float distanceY, Point point) {
		boolean isHandledEventScrollV = false;

		// A negative distanceY means the finger moved down, which maps to Bottom.
		_gestureDirectionVertical = GestureDirection.None;
		if (distanceY < 0) {
			_gestureDirectionVertical = GestureDirection.Bottom;
		} else if (distanceY > 0) {
			_gestureDirectionVertical = GestureDirection.Top;
		}

		_scrollVerticalPriorityView = null;

		if (_scrollHorizontalPriorityView != null && _scrollHorizontalPriorityView instanceof PagerLayoutEventWell) {
			_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
			_scrollVerticalPriorityView.beginGesture(GestureType.ScrollVertical, _gestureDirectionVertical, point);

			isHandledEventScrollV = true;
		}

		// A top-level container holding the horizontal scroll at scale 1 also takes the vertical
		// scroll, so an unzoomed page moves on both axes through one view.
		if (_scrollHorizontalPriorityView != null
				&& _scrollHorizontalPriorityView instanceof LayoutContainerEventWellListener
				&& !(_scrollHorizontalPriorityView instanceof SubLayoutContainerEventWellListener)
				&& ((LayoutContainerEventWellListener) _scrollHorizontalPriorityView).getLayoutContainer().getScale() == 1) {
			_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
			_scrollVerticalPriorityView.beginGesture(GestureType.ScrollVertical, _gestureDirectionVertical, point);

			isHandledEventScrollV = true;
		}

		if (_scrollVerticalPriorityView == null) {
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					isHandledEventScrollV = view.beginGesture(GestureType.ScrollVertical, _gestureDirectionVertical,
							point);
					if (isHandledEventScrollV) {
						_scrollVerticalPriorityView = view;
						return isHandledEventScrollV;
					}
				}
			}
		}

		return isHandledEventScrollV;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean z;
		if (!_isScaleEnded) {
			boolean isHandledEventScrollH = false;
			boolean isHandledEventScrollV = false;

			Point point = calculatePoint(e2.getX(), e2.getY());

			// Only the first callback of a drag picks the receivers. The dominant axis decides
			// which dispatch is tried first: distanceX -12 and distanceY 3 try horizontal first.
			// Both helpers then point both fields at the one view they found.
			if (_firstScroll) {
				_scrollHorizontalPriorityView = null;
				_scrollVerticalPriorityView = null;

				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					isHandledEventScrollV = findViewForScrollHPriority(point, distanceX, distanceY);
					isHandledEventScrollH = isHandledEventScrollV;
				} else {
					isHandledEventScrollH = findViewForScrollVPriority(point, distanceX, distanceY);
					isHandledEventScrollV = isHandledEventScrollH;
				}

				_firstScroll = false;
			}

			// Every later callback goes straight to the priority views; the rest of the list is
			// not asked again.
			if (_scrollHorizontalPriorityView != null) {
				isHandledEventScrollH = _scrollHorizontalPriorityView.scrollHorizontal(e2, distanceX);
			}

			if (_scrollVerticalPriorityView != null) {
				isHandledEventScrollV = _scrollVerticalPriorityView.scrollVertical(e2, distanceY);
			}

			z = isHandledEventScrollH | isHandledEventScrollV;
		} else {
			// Reports the scroll as handled so it is not passed on while a scale is ending.
			z = true;
		}
		return z;
	}

	/**
	 * Tries the horizontal dispatch first, then the vertical one, and makes
	 * the found view handle both directions.
	 */
	private boolean findViewForScrollHPriority(Point point, float distanceX, float distanceY) {
		boolean isHandledEventScroll = dispatchScrollX(distanceX, point);

		if (!isHandledEventScroll) {
			isHandledEventScroll = dispatchScrollY(distanceY, point);
			if (isHandledEventScroll) {
				_scrollPriorityType = ScrollPriorityType.Vertical;
				_scrollHorizontalPriorityView = _scrollVerticalPriorityView;
			}
		} else {
			_scrollPriorityType = ScrollPriorityType.Horizontal;
			_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
		}
		return isHandledEventScroll;
	}

	/**
	 * Tries the vertical dispatch first, then the horizontal one, and makes
	 * the found view handle both directions.
	 */
	private boolean findViewForScrollVPriority(Point point, float distanceX, float distanceY) {
		boolean isHandledEventScroll = dispatchScrollY(distanceY, point);

		if (!isHandledEventScroll) {
			isHandledEventScroll = dispatchScrollX(distanceX, point);

			if (isHandledEventScroll) {
				_scrollPriorityType = ScrollPriorityType.Horizontal;
				_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
			}
		} else {
			_scrollPriorityType = ScrollPriorityType.Vertical;
			_scrollHorizontalPriorityView = _scrollVerticalPriorityView;
		}
		return isHandledEventScroll;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean isHandledEvent = false;

		// Both fields point to one view only when a find helper chose it, so a fling goes only to
		// the view that owns the drag.
		if (_scrollHorizontalPriorityView == _scrollVerticalPriorityView && _scrollHorizontalPriorityView != null) {
			_scrollHorizontalPriorityView.fling(velocityX, velocityY);
			isHandledEvent = true;
		}

		return isHandledEvent;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		boolean isHandledEvent = false;

		// The focus is passed in detector coordinates, without calculatePoint.
		if (_scalePriorityView != null) {
			isHandledEvent = _scalePriorityView.scale(detector.getScaleFactor(), detector.getFocusX(),
					detector.getFocusY());
		}

		return isHandledEvent;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// The first receiver to accept Scale owns the pinch. Unlike the other loops, this one has
		// no null check.
		Point point = calculatePoint(detector.getFocusX(), detector.getFocusY());
		for (ITouchEventWell view : _viewsWantEvents) {
			if (view.beginGesture(GestureType.Scale, GestureDirection.None, point)) {
				_scalePriorityView = view;
				break;
			}
		}

		// Returning true keeps the detector running even when no receiver accepted; onScale then
		// returns false.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (_scalePriorityView != null) {
			_scalePriorityView.endGesture(GestureType.Scale, GestureDirection.None);
		}

		_scalePriorityView = null;
		// Blocks taps and scrolls until the GestureDetector has handled the next single-pointer
		// event.
		_isScaleEnded = true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Point point = calculatePoint(e.getX(), e.getY());
		for (ITouchEventWell view : _viewsWantEvents) {
			if (view != null && view.beginGesture(GestureType.DoubleTap, GestureDirection.None, point)) {
				break;
			}
		}
		// Returns false even when a receiver accepted the double tap.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		boolean isHandledEvent = false;

		if (!_isScaleEnded) {
			Point point = calculatePoint(e.getX(), e.getY());
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					isHandledEvent = view.beginGesture(GestureType.SingleTapUpConfirmed, GestureDirection.None, point);
					if (isHandledEvent) {
						return isHandledEvent;
					}
				}
			}
			return isHandledEvent;
		}

		return isHandledEvent;
	}

	/**
	 * Return the Point with the x and y to the top left of screen if the point
	 * depend on the whole screen otherwise to the top left from parent view.
	 *
	 * @param x
	 * @param y
	 * @return Point x,y from top left of the screen or the parent view
	 */
	public Point calculatePoint(float x, float y) {
		// For example, with x 10, y 20 and the layout at screen position (0, 50), screen mode
		// gives (10, 70); otherwise the result stays (10, 20).
		_pointRecycle.x = x;
		_pointRecycle.y = y;

		if (_positionfromScreen) {
			getLocationOnScreen(_locationOnScreenRecycle);
			_pointRecycle.x += _locationOnScreenRecycle[0];
			_pointRecycle.y += _locationOnScreenRecycle[1];
		}

		return _pointRecycle;
	}
}
