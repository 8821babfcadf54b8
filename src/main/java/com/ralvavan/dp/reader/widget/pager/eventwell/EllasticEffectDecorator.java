/*
 * Gives the pager an elastic edge: at the first or last screen the content can be dragged past the
 * scroll bounds, at half speed once beyond them, and is snapped back on release, which records the
 * effect. The claim test widens the bounds by one page on each side, so a drag the wrapped well
 * declines at an edge can still be taken here. A flag set by each snap swallows the next fling,
 * and is cleared when the scroll ends, a fling arrives or the effect timer is reset.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

public class EllasticEffectDecorator extends EffectDecorator {

    /**
     * True from a snap until the next fling, scroll end or timer reset; while true, fling is not
     * passed on.
     */
    private boolean _isEffectActivated = false;

    public EllasticEffectDecorator(PagerLayoutEventWell pagerLayoutEventWell) {
        super(pagerLayoutEventWell);
    }

    public EllasticEffectDecorator(PagerLayoutEventWell pagerLayoutEventWell, boolean hasTimeLimit) {
        super(pagerLayoutEventWell, hasTimeLimit);
    }

    @Override
    protected void effectApplied() {
        super.effectApplied();
        _isEffectActivated = true;
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
        boolean isHandled = super.beginGesture(type, direction, p);
        // -1 means either no effect was ever recorded or the base class just reset the timer, so
        // the elastic state must not carry into this gesture.
        if (_lastEffectTime == -1) {
            _isEffectActivated = false;
        }

        return isHandled;
    }

    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
        if ((_isHandledScrollHorizontal && type == GestureType.ScrollHorizontal) || (_isHandledScrollVertical && type == GestureType.ScrollVertical) || type == GestureType.Fling) {
            _isEffectActivated = false;
        }

        return super.endGesture(type, direction);
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        // A fling right after a bounce is dropped and reported unhandled, so the wrapped well does
        // not also act on it.
        boolean isHandled = !_isEffectActivated ? super.fling(velocityX, velocityY) : false;
        if (_isEffectActivated) {
            _isEffectActivated = false;
        }

        return isHandled;
    }

    /**
     * Snaps back only when the first screen is pulled before its start or the last screen past its
     * end; inversed reading mirrors the sign tests. Example, normal reading: on screen 0 with
     * scrollX -120 it snaps to screen 0; on a middle screen nothing happens and no effect time is
     * recorded.
     */
    protected void snapHorizontal() {
        int currentScreen = _pagerLayout.getCurrentScreen();
        int nbChild = _pagerLayout.getChildCount();

        boolean snapped = false;
        if (!_pagerLayout.isInversedReading()) {
            if (currentScreen == 0 && _pagerLayout.getScrollX() < 0) {
                _pagerLayout.snapToScreen(0, 1500L);
                snapped = true;
            } else if (currentScreen == nbChild - 1 && _pagerLayout.getScrollX() > _scrollBounds.right) {
                _pagerLayout.snapToScreen(nbChild - 1, 1500L);
                snapped = true;
            }
        } else {
            if (currentScreen == 0 && _pagerLayout.getScrollX() > 0) {
                _pagerLayout.snapToScreen(0, 1500L);
                snapped = true;
            } else if (currentScreen == nbChild - 1 && _pagerLayout.getScrollX() < _scrollBounds.right) {
                _pagerLayout.snapToScreen(nbChild - 1, 1500L);
                snapped = true;
            }
        }

        if (snapped) {
            effectApplied();
        }
    }

    /**
     * Same rule as snapHorizontal on the Y axis, measured against the bottom of the scroll bounds.
     */
    protected void snapVertical() {
        int currentScreen = _pagerLayout.getCurrentScreen();
        int nbChild = _pagerLayout.getChildCount();

        boolean snapped = false;
        if (!_pagerLayout.isInversedReading()) {
            if (currentScreen == 0 && _pagerLayout.getScrollY() < 0) {
                _pagerLayout.snapToScreen(0, 1500L);
                snapped = true;
            } else if (currentScreen == nbChild - 1 && _pagerLayout.getScrollY() > _scrollBounds.bottom) {
                _pagerLayout.snapToScreen(nbChild - 1, 1500L);
                snapped = true;
            }
        } else {
            if (currentScreen == 0 && _pagerLayout.getScrollY() > 0) {
                _pagerLayout.snapToScreen(0, 1500L);
                snapped = true;
            } else if (currentScreen == nbChild - 1 && _pagerLayout.getScrollY() < _scrollBounds.bottom) {
                _pagerLayout.snapToScreen(nbChild - 1, 1500L);
                snapped = true;
            }
        }

        if (snapped) {
            effectApplied();
        }
    }

    @Override
    public boolean isHandledScroll(GestureType type, GestureDirection direction) {
        // Refreshes the cached bounds first, because the widened rectangle and the later move
        // handlers read them.
        _scrollBounds = _pagerLayout.getScrollBounds();
        int offsetH;
        int offesetW;
        int offset = 1;
        if (_pagerLayout.isInversedReading()) {
            offset = -1;
        }
        offsetH = offset * _pagerLayout.getHeight();
        offesetW = offset * _pagerLayout.getWidth();
        // Example, normal reading with width 1000 and right bound 4000: the rectangle spans -1000
        // to 5000, so a Left scroll at scrollX 4000 passes 4000 < 5000 and is claimed. In inversed
        // reading the offset is -1, so each edge moves one page in the opposite direction.
        Rect bounds = new Rect(-offesetW, -offsetH, _scrollBounds.right + offesetW, _scrollBounds.bottom + offsetH);

        return isHandledScroll(type, direction, bounds);
    }

    @Override
    public void actionEventDown() {
        _scrollBounds = _pagerLayout.getScrollBounds();
    }

    @Override
    public void actionEventMoveX(MotionEvent event, int decalX) {
        // Moves the content only when the step would reach or cross an edge; a step that stays
        // inside the bounds does nothing here.
        int scrollX = _pagerLayout.getScrollX();

        // Normal reading treats 0 and the right bound as the edges; the else branch mirrors every
        // comparison for inversed reading.
        if (!_pagerLayout.isInversedReading()) {
            // On an edge --> do some animations
            if ((scrollX + decalX <= 0) || (scrollX + decalX >= _scrollBounds.right)) {
                // Divide speed by 2
                float decal = decalX;
                // Halved only when already at or past the edge and moving further out. Example:
                // scrollX -40 and decalX -25 give -12.5, which the int cast truncates to -12.
                if ((decalX < 0 && scrollX <= 0) || (decalX > 0 && scrollX >= _scrollBounds.right)) {
                    decal = decal / 2;
                }

                _pagerLayout.scrollBy((int) decal, 0);
            }
        } else {
            // On an edge --> do some animations
            if ((scrollX + decalX >= 0) || (scrollX + decalX <= _scrollBounds.right)) {
                // Divide speed by 2
                float decal = decalX;
                if ((decalX > 0 && scrollX >= 0) || (decalX < 0 && scrollX <= _scrollBounds.right)) {
                    decal = decal / 2;
                }

                _pagerLayout.scrollBy((int) decal, 0);
            }
        }
    }

    @Override
    public void actionEventMoveY(MotionEvent event, int decalY) {
        // Vertical twin of actionEventMoveX, using the bottom bound and scrolling on Y only.
        int scrollY = _pagerLayout.getScrollY();

        if (!_pagerLayout.isInversedReading()) {
            // On an edge --> do some animations
            if ((scrollY + decalY <= 0) || (scrollY + decalY >= _scrollBounds.bottom)) {
                // Divide speed by 2
                float decal = decalY;
                if ((decalY < 0 && scrollY <= 0) || (decalY > 0 && scrollY >= _scrollBounds.bottom)) {
                    decal = decal / 2;
                }

                _pagerLayout.scrollBy(0, (int) decal);
            }
        } else {
            // On an edge --> do some animations
            if ((scrollY + decalY >= 0) || (scrollY + decalY <= _scrollBounds.bottom)) {
                // Divide speed by 2
                float decal = decalY;
                if ((decalY > 0 && scrollY >= 0) || (decalY < 0 && scrollY <= _scrollBounds.bottom)) {
                    decal = decal / 2;
                }

                _pagerLayout.scrollBy(0, (int) decal);
            }
        }
    }

    @Override
    public void actionEventUp() {
        // Orientation 0 is the horizontal axis and 1 the vertical one, as in the base class tests.
        if (_pagerLayout.getOrientation() == 0) {
            snapHorizontal();
        }
        if (_pagerLayout.getOrientation() == 1) {
            snapVertical();
        }
    }
}
