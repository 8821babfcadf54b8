package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * Receiver of gestures from EventWellLayout; returning true from beginGesture claims the event for
 * that view.
 */
public interface ITouchEventWell {

    /**
     * Scroll directions follow finger movement: Right and Bottom come from negative distances,
     * Left and Top from positive.
     */
    public enum GestureDirection {
        Left,
        Right,
        Bottom,
        Top,
        Front,
        Back,
        None;
    }

    public enum GestureType {
        Scale,
        ScrollHorizontal,
        ScrollVertical,
        Fling,
        SingleTapUp,
        SingleTapUpConfirmed,
        TouchUp,
        DoubleTap,
        OnDown
    }

    /**
     * Start a specific event
     *
     * @param type         GestureType of the event
     * @param direction    GestureDirection of the event
     * @param eventOnPoint Point where the event begin
     * @return <code>true</code> if the event is used <code>false</code> otherwise
     */
    boolean beginGesture(GestureType type, GestureDirection direction, Point eventOnPoint);

    /**
     * End the specific event.
     *
     * @param type      GestureType of the event
     * @param direction GestureDirection of the event
     * @return <code>true</code> if the event is used <code>false</code> otherwise
     */
    boolean endGesture(GestureType type, GestureDirection direction);

    /**
     * Event fired in a fling gesture.
     */
    boolean fling(float velocityX, float velocityY);

    /**
     * State if the event contains the point
     *
     * @param point point to test for collision
     * @return <code>true</code> if the point is contained in the event, <code>false</code> otherwise
     */
    boolean isContainsGesture(Point point);

    /**
     * Whether this view would take a scroll of the given type in the given direction.
     */
    boolean isHandledScroll(GestureType type, GestureDirection direction);

    /**
     * Event fired in a scale gesture.
     *
     * @param scaleFactor
     * @param fx
     * @param fy
     * @return <code>true</code> if it's used <code>false</code> otherwise
     */
    boolean scale(float scaleFactor, float fx, float fy);

    /**
     * Event fired in a scroll horizontal gesture.
     *
     * @param e
     * @param distanceX
     * @return <code>true</code> if it's used <code>false</code> otherwise
     */
    boolean scrollHorizontal(MotionEvent e, float distanceX);

    /**
     * Event fired in a scroll vertical gesture.
     *
     * @param e
     * @param distanceY
     * @return <code>true</code> if it's used <code>false</code> otherwise
     */
    boolean scrollVertical(MotionEvent e, float distanceY);
}
