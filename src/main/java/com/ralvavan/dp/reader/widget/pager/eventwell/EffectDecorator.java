/*
 * Wraps another pager event well and adds an edge effect: each gesture goes first to the wrapped
 * well, and this object's inherited scroll handling, which runs the subclass's hooks on the same
 * pager layout, takes over only when that well declines. The scroll flags set in beginGesture then
 * send later scroll and end calls either to the inherited logic or to the wrapped well. With a
 * time limit, the recorded effect time decides whether the effect may start again. Scaling,
 * flinging, layout and navigation mode come from the wrapped well.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.SafeHandler;

public abstract class EffectDecorator extends PagerLayoutEventWell {

    public enum EffectType {
        NONE, ELLASTIC, ELLASTICONCE
    }

    /**
     * Direction of the last gesture the wrapped well accepted; a change of direction clears the
     * effect timer.
     */
    protected GestureDirection _lastDirection = GestureDirection.None;
    protected Handler _handler = SafeHandler.getInstance().createHandler();
    /**
     * Elapsed-realtime millis of the last applied effect, or -1 when none is recorded or the timer
     * was reset.
     */
    protected long _lastEffectTime = -1;

    protected boolean _hasTimeLimit;
    private PagerLayoutEventWell _pagerLayoutEventWell;

    public EffectDecorator(PagerLayoutEventWell pagerLayoutEventWell) {
        // Taken from the wrapped well so that both objects act on the same pager layout.
        super(pagerLayoutEventWell.getPagerLayout());
        this._pagerLayoutEventWell = pagerLayoutEventWell;
    }

    public EffectDecorator(PagerLayoutEventWell pagerLayoutEventWell, boolean hasTimeLimit) {
        super(pagerLayoutEventWell.getPagerLayout());
        this._hasTimeLimit = hasTimeLimit;
        this._pagerLayoutEventWell = pagerLayoutEventWell;
    }

    @Override
    public ViewGroup getNewLayout() {
        return _pagerLayoutEventWell.getNewLayout();
    }

    /**
     * SystemClock.elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so
     * the gaps measured in beginGesture stay monotonic.
     */
    protected void effectApplied() {
        _lastEffectTime = SystemClock.elapsedRealtime();
    }

    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return _pagerLayoutEventWell.getSwitchPageEventType();
    }

    @Override
    public boolean isContainsGesture(Constants.Point p) {
        return _pagerLayoutEventWell.isContainsGesture(p);
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
        boolean isHandled = _pagerLayoutEventWell.beginGesture(type, direction, p);

        if (isHandled && _lastDirection != direction) {
            _lastDirection = direction;
            _lastEffectTime = -1;
        }

        if (!isHandled) {
            isHandled = super.beginGesture(type, direction, p);
            // Example with the time limit: an effect at 10000 ms and a new gesture at 11000 gives
            // 1000 ms, so the gesture is refused; at 10500 it is kept; at 13000 the timer is
            // cleared and the effect may run again.
            if (isHandled && _hasTimeLimit && _lastEffectTime > 0) {
                long duration = SystemClock.elapsedRealtime() - _lastEffectTime;
                if (duration > 2000) { // Too long ui inactivity
                    // Reset the last use timer and restart effect
                    _lastEffectTime = -1;
                } else if (duration > 700) {
                    // Clearing the flags as well makes the following scroll and end calls go to
                    // the wrapped well.
                    isHandled = false;
                    _isHandledScrollHorizontal = false;
                    _isHandledScrollVertical = false;
                    _lastEffectTime = -1;
                }
            }
        }
        return isHandled;
    }

    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
        // Ends go through the inherited logic, and so reach the subclass's release hook, only for
        // the axis this decorator claimed.
        if ((_isHandledScrollHorizontal && type == GestureType.ScrollHorizontal) || (_isHandledScrollVertical && type == GestureType.ScrollVertical)) {
            return super.endGesture(type, direction);
        } else {
            return _pagerLayoutEventWell.endGesture(type, direction);
        }
    }

    @Override
    public boolean scale(float scaleFactor, float centerX, float centerY) {
        return _pagerLayoutEventWell.scale(scaleFactor, centerX, centerY);
    }

    @Override
    public boolean scrollHorizontal(MotionEvent e, float decalX) {
        // The flag set in beginGesture picks the target: the inherited handling, which calls the
        // subclass move hook, or the wrapped well.
        return _isHandledScrollHorizontal ? super.scrollHorizontal(e, decalX) : _pagerLayoutEventWell.scrollHorizontal(e, decalX);
    }

    @Override
    public boolean scrollVertical(MotionEvent e, float decalY) {
        return _isHandledScrollVertical ? super.scrollVertical(e, decalY) : _pagerLayoutEventWell.scrollVertical(e, decalY);
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        return _pagerLayoutEventWell.fling(velocityX, velocityY);
    }

    public PagerLayoutEventWell getPagerLayoutEventWell() {
        return _pagerLayoutEventWell;
    }
}
