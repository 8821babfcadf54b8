package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Generic implementation of {@link ITouchEventWell}. Only {@link ITouchEventWell#isContainsGesture(Constants.Point)} is
 * implemented.
 * <p>
 * This restricts events to the rectangle bounds and process gestures.
 */
public abstract class LayoutElementEventWellListener<T extends LayoutElement<?>> implements ITouchEventWell
{

    /**
     * The element whose bounds and description decide which gestures this listener accepts.
     */
    protected T _layoutElement;

    public LayoutElementEventWellListener(T layoutElement)
    {
        _layoutElement = layoutElement;
    }

    public T getLayoutElement()
    {
        return _layoutElement;
    }

    /**
     * {@inheritDoc} <br>
     * This implementation process only events in the rectangle of the {@link LayoutElement reference}.
     */
    @Override
    public boolean isContainsGesture(Constants.Point p)
    {
        // getRectInScreenPhone clips to the parent, so touches on parts outside the parent are
        // rejected.
        return getLayoutElement().getRectInScreenPhone().contains(p) &&
               getLayoutElement().getLayoutElementDescription().isUserInteractionEnable() &&
               getLayoutElement().isShown();
    }

    /**
     * {@inheritDoc}. <br>
     * This implementation is the same as {@link #isContainsGesture(Constants.Point)} and should always be called.
     */
    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p)
    {
        // Accepting the start of a gesture follows the same test, so subclasses that override this
        // should still call it.
        return isContainsGesture(p);
    }

    /**
     * {@inheritDoc}. <br>
     * This implementation does nothing.
     */
    @Override
    public boolean endGesture(GestureType type, GestureDirection direction)
    {
        // Returning false means this listener never consumes the gesture.
        return false;
    }

    /**
     * {@inheritDoc}. <br>
     * This implementation does nothing.
     */
    @Override
    public boolean scale(float scaleFactor, float centerX, float centerY)
    {
        return false;
    }

    /**
     * {@inheritDoc}. <br>
     * This implementation does nothing.
     */
    @Override
    public boolean scrollHorizontal(MotionEvent event, float decalX)
    {
        return false;
    }

    /**
     * {@inheritDoc}. <br>
     * This implementation does nothing.
     */
    @Override
    public boolean scrollVertical(MotionEvent event, float decalY)
    {
        return false;
    }

    /**
     * {@inheritDoc}. <br>
     * This implementation does nothing.
     */
    @Override
    public boolean fling(float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public String toString()
    {
        // Needs the element to have a description, otherwise it throws.
        return "(" + this.getClass() + ", LEid: " + this.getLayoutElement().getLayoutElementDescription().getID() + ")";
    }

}
