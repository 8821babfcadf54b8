/*
 * Turns gestures on a PagerLayout into calls on four abstract hooks: down when a scroll is
 * claimed, move for each step along the layout's axis, and up when a scroll on that axis ends.
 * beginGesture decides a claim by comparing the current scroll offset with the scroll bounds for
 * the gesture's direction, and sets per-axis flags that endGesture clears when any scroll ends.
 * Orientation 0 is taken as horizontal and 1 as vertical throughout. Double taps run an optional
 * runnable posted on the layout.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * Base class for {@link PagerLayout} Event well
 */
public abstract class PagerLayoutEventWell implements ITouchEventWell {

    protected PagerLayout _pagerLayout;

    /**
     * Bounds cached at the start of each gesture and read by isHandledScroll and subclasses;
     * starts as an empty Rect.
     */
    protected Rect _scrollBounds = new Rect();

    /**
     * Set when a scroll on the layout's axis begins, whether or not it is claimed, and cleared
     * when any scroll ends.
     */
    protected boolean _isHandledScrollHorizontal;
    protected boolean _isHandledScrollVertical;

    private Runnable _actionDoubleClickRunnable;
    /**
     * When false, move steps are not passed to the hooks and the scroll methods report unhandled;
     * begin and end still run.
     */
    private boolean _isAllowedCatchScrollEvent;

    public PagerLayoutEventWell(PagerLayout pagerLayout) {
        this._pagerLayout = pagerLayout;
        this._isAllowedCatchScrollEvent = true;
    }

    public void setAllowedCatchScrollEvent(boolean catchedScrollEvent) {
        this._isAllowedCatchScrollEvent = catchedScrollEvent;
    }

    public boolean isAllowedCatchedScrollEvent() {
        return _isAllowedCatchScrollEvent;
    }

    public abstract AVEDocument.NavigationModeType getSwitchPageEventType();

    public abstract ViewGroup getNewLayout();

    public PagerLayout getPagerLayout() {
        return _pagerLayout;
    }

    public void setActionOnDoubleClick(Runnable r) {
        _actionDoubleClickRunnable = r;
    }

    @Override
    public boolean isContainsGesture(Constants.Point p) {
        return true;
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
        // Re-read on every gesture so the claim test uses the layout's current bounds.
        _scrollBounds = _pagerLayout.getScrollBounds();
        boolean isHandledEvent = false;
        if ((type == GestureType.ScrollHorizontal && _pagerLayout.getOrientation() == 0) || (type == GestureType.ScrollVertical && _pagerLayout.getOrientation() == 1)) {
            if (type == GestureType.ScrollHorizontal && _pagerLayout.getOrientation() == 0) {
                _isHandledScrollHorizontal = true;
            }
            if (type == GestureType.ScrollVertical && _pagerLayout.getOrientation() == 1) {
                _isHandledScrollVertical = true;
            }

            if ((type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical)) {
                if (isHandledScroll(type, direction)) {
                    isHandledEvent = true;

                    // Runs only after a successful claim, so subclasses set up drag state just for
                    // scrolls they own.
                    actionEventDown();
                }
            }
        }

        // A cross-axis scroll that starts while the other axis is flagged is reported as consumed
        // while the main scroll is in progress.
        if ((type == GestureType.ScrollHorizontal && _isHandledScrollVertical) || (type == GestureType.ScrollVertical && _isHandledScrollHorizontal)) {
            isHandledEvent = true;
        }

        if (type == GestureType.DoubleTap && _actionDoubleClickRunnable != null) {
            // post queues the runnable on the view's message queue, so it runs later on the UI
            // thread rather than inside gesture dispatch.
            _pagerLayout.post(_actionDoubleClickRunnable);
            isHandledEvent = true;
        }

        return isHandledEvent;
    }

    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
        boolean isHandledEvent = false;
        if (type == GestureType.ScrollHorizontal && _pagerLayout.getOrientation() == 0) {
            isHandledEvent = true;
            actionEventUp();
        }

        if (type == GestureType.ScrollVertical && _pagerLayout.getOrientation() == 1) {
            isHandledEvent = true;
            actionEventUp();
        }

        // Both flags are cleared on any scroll end, even one on the other axis, so the next
        // gesture starts unflagged.
        if (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical) {
            _isHandledScrollHorizontal = false;
            _isHandledScrollVertical = false;
        }
        return isHandledEvent;
    }

    @Override
    public boolean scale(float scaleFactor, float centerX, float centerY) {
        return false;
    }

    @Override
    public boolean scrollHorizontal(MotionEvent e, float decalX) {
        boolean isHandledEvent = false;

        if (_pagerLayout.getOrientation() == 0 && _isAllowedCatchScrollEvent) {
            // The float step is truncated to int; a step of 0.8 px becomes 0 and moves nothing.
            actionEventMoveX(e, (int) decalX);
            isHandledEvent = true;
        }

        return isHandledEvent;
    }

    @Override
    public boolean scrollVertical(MotionEvent e, float decalY) {
        boolean isHandledEvent = false;

        if (_pagerLayout.getOrientation() == 1 && _isAllowedCatchScrollEvent) {
            actionEventMoveY(e, (int) decalY);
            isHandledEvent = true;
        }

        return isHandledEvent;
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        return false;
    }


    /**
     * A null rect falls back to the layout's live scroll bounds. In normal reading Left and Top
     * are claimed while the offset is below right or bottom, Right and Bottom while it is above
     * left or top; inversed reading swaps the edge each direction tests. Example: bounds 0..2000,
     * scrollX 2000 and a Left scroll give 2000 < 2000, false, so the gesture is not claimed at the
     * end.
     */
    public boolean isHandledScroll(GestureType type, GestureDirection direction, Rect rect) {
        boolean isHandled = false;

        int scrollX = _pagerLayout.getScrollX();
        int scrollY = _pagerLayout.getScrollY();
        Rect scrollBounds = rect;
        if (scrollBounds == null) {
            scrollBounds = _pagerLayout.getScrollBounds();
        }

        if (!_pagerLayout.isInversedReading()) {
            if (_pagerLayout.getOrientation() == 1) {
                if (type == GestureType.ScrollVertical) {
                    if (direction == GestureDirection.Top) {
                        if (scrollY < scrollBounds.bottom) {
                            isHandled = true;
                        }
                    } else if (direction == GestureDirection.Bottom) {
                        if (scrollY > scrollBounds.top) {
                            isHandled = true;
                        }
                    }
                }
            } else {
                if (type == GestureType.ScrollHorizontal) {
                    if (direction == GestureDirection.Left) {
                        if (scrollX < scrollBounds.right) {
                            isHandled = true;
                        }
                    } else if (direction == GestureDirection.Right) {
                        if (scrollX > scrollBounds.left) {
                            isHandled = true;
                        }
                    }
                }
            }
        } else {
            // Inversed
            if (_pagerLayout.getOrientation() == 1) {
                if (type == GestureType.ScrollVertical) {
                    if (direction == GestureDirection.Top) {
                        if (scrollY < scrollBounds.top) {
                            isHandled = true;
                        }
                    } else if (direction == GestureDirection.Bottom) {
                        if (scrollY > scrollBounds.bottom) {
                            isHandled = true;
                        }
                    }
                }
            } else {
                if (type == GestureType.ScrollHorizontal) {
                    if (direction == GestureDirection.Left) {
                        if (scrollX < scrollBounds.left) {
                            isHandled = true;
                        }
                    } else if (direction == GestureDirection.Right) {
                        if (scrollX > scrollBounds.right) {
                            isHandled = true;
                        }
                    }
                }
            }
        }
        return isHandled;
    }

    @Override
    public boolean isHandledScroll(GestureType type, GestureDirection direction) {
        // Uses the bounds cached by beginGesture rather than re-reading them from the layout.
        Rect bounds = _scrollBounds;
        return isHandledScroll(type, direction, bounds);
    }

    /**
     * Down runs only for a claimed scroll, while up runs at the end of every scroll on the
     * layout's axis, claimed or not.
     */
    public abstract void actionEventDown();

    public abstract void actionEventMoveX(MotionEvent event, int decalX);

    public abstract void actionEventMoveY(MotionEvent event, int decalY);

    public abstract void actionEventUp();
}
