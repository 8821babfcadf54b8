/*
 * Routes gestures on an LEAnimatedImage to its MultipleFrameImageView and to the element's Click
 * actions. beginGesture first asks the base listener whether the element may take the gesture. A
 * confirmed tap then plays the animation and runs the Click actions. Scroll starts and touch downs
 * are sent to the view as a synthetic ACTION_DOWN. Later scroll callbacks pass movement to the
 * view only along the axis set by the description's direction. Flings go through on either axis,
 * and scaling, ending gestures and isHandledScroll are always declined.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;

import java.util.List;

/**
 * LEAnimatedImageEventWellListener is the event grabber for the animated image
 * 
 */
public class LEAnimatedImageEventWellListener extends LayoutElementEventWellListener<LEAnimatedImage> {

    public LEAnimatedImageEventWellListener(LEAnimatedImage layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
        // 0 is the horizontal direction
        if (getLayoutElement().getLayoutElementDescription().getDirection() == 0) {
            // Direction 0 takes horizontal scrolls. The same event fills both event arguments, and
            // distanceX fills both distance arguments.
            return getLayoutElement().getAnimatedView().onScroll(e2, e2, distanceX, distanceX);
        } else {
            // Any other direction returns false, leaving the scroll unhandled here.
            return false;
        }
    }

    @Override
    public boolean scrollVertical(MotionEvent e2, float distanceY) {
        // 1 is the vertical direction
        if (getLayoutElement().getLayoutElementDescription().getDirection() == 1) {
            // Mirrors scrollHorizontal for direction 1, with distanceY in both distance arguments.
            return getLayoutElement().getAnimatedView().onScroll(e2, e2, distanceY, distanceY);
        } else {
            return false;
        }
    }

    @Override
    public boolean scale(float delta, float centerX, float centerY) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        // Flings are forwarded whatever the direction, with null in place of both MotionEvents.
        return getLayoutElement().getAnimatedView().onFling(null, null, velocityX, velocityY);
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point) {

        // The base listener decides first; if it refuses, nothing reaches the view and false is
        // returned.
        boolean shouldHandled = super.beginGesture(gestureType, gestureDirection, point);
        if (shouldHandled) {
            // Reset so an accepted gesture that matches no branch below, or an OnDown with
            // direction -7, returns false.
            shouldHandled = false;
            // if the layoutelement should handled the gesture notified,
            // now the layoutElement handled or not the gesture
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                // The animation plays on every confirmed tap, even when there are no Click
                // actions.
                _layoutElement.click();

                List<AveActionDescription> list = getLayoutElement().getLayoutElementDescription()
                        .getAveActions(AveActionDescription.TriggerType.Click);

                for (AveActionDescription aveActionDescription : list) {
                    getLayoutElement().performOnAveAction(aveActionDescription);
                }

                // The result counts only actions: a tap with no Click actions still plays the
                // animation but returns false.
                shouldHandled = list.size() > 0;
            }

            /*
             * Unless the direction is -7, forward the touch down to the animated view
             */
            else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical) {

                // For any direction but -7, a synthetic ACTION_DOWN at the gesture point gives the
                // view a starting touch before scrollHorizontal or scrollVertical deliver the
                // movement. The view's onDown result becomes the return value.
                if (getLayoutElement().getLayoutElementDescription().getDirection() != -7)
                    shouldHandled = getLayoutElement().getAnimatedView()
                            .onDown(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1, 0, 0, 0, 0, 0));
            }

            else if (gestureType == ITouchEventWell.GestureType.OnDown) {

                // The same synthetic down as for scroll starts, sent on a plain touch down.
                if (getLayoutElement().getLayoutElementDescription().getDirection() != -7)
                    shouldHandled = getLayoutElement().getAnimatedView()
                            .onDown(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1, 0, 0, 0, 0, 0));
            }
        }
        return shouldHandled;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }
}
