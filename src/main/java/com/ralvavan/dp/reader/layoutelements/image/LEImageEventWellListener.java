/*
 * Turns touch gestures on an LEImage into button press feedback, click actions and fullscreen
 * display. Only beginGesture does any work: the base listener first decides whether the gesture
 * applies, the element must be visible, and the gesture then counts as consumed only if this
 * method tinted or untinted a button, ran click actions, or opened fullscreen. Scrolls and gesture
 * ends are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;

/**
 * Class to manage gestures on a LEImage
 * 
 */
public class LEImageEventWellListener extends LayoutElementEventWellListener<LEImage>
{

    public LEImageEventWellListener(LEImage layoutElement)
    {
        super(layoutElement);
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
    {
        return false;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
    {
        return false;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position)
    {
        // consume only if we perform an action, otherwise return false
        if (this._layoutElement.getLayoutElementDescription().getID().contentEquals("72-2340"))
        {
            Log.d("", " stop ");
        }

        boolean isHandled = super.beginGesture(gestureType, gestureDirection, position);

        // Both operands are evaluated because & does not short-circuit; an invisible element never
        // handles a gesture even if the base accepts it.
        isHandled = isHandled & getLayoutElement().getVisibility() == View.VISIBLE;

        if (isHandled)
        {
            // The base result only gates entry; from here consumption depends on what this method
            // does, so an image that is not a button and has no click actions or fullscreen lets
            // the gesture pass through.
            isHandled = false;

            // color filter
            if (gestureType == ITouchEventWell.GestureType.OnDown)
            {
                if (getLayoutElement().getLayoutElementDescription().isButton())
                {
                    // add color filter
                    getLayoutElement().enableColorFilter();
                    isHandled = true;
                }
            }
            else if (gestureType == ITouchEventWell.GestureType.TouchUp)
            {
                if (getLayoutElement().getLayoutElementDescription().isButton())
                {
                    // remove color filter
                    getLayoutElement().disableColorFilter();
                    isHandled = true;
                }
            }

            // executes CLICK
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed)
            {
                if (getLayoutElement().getLayoutElementDescription().isButton())
                {
                    // remove color filter
                    getLayoutElement().disableColorFilter();
                    isHandled = true;
                }

                // Click actions run on every confirmed single tap, button or not; an empty list
                // leaves isHandled unchanged.
                List<AveActionDescription> actions = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription action : actions)
                {
                    getLayoutElement().performOnAveAction(action);
                }
                isHandled |= actions.size() > 0;
            }

            // run fullscreen only if the description enables it
            if (getLayoutElement().getLayoutElementDescription().isFullScreen() && gestureType.equals(ITouchEventWell.GestureType.DoubleTap))
            {
                getLayoutElement().runFullscreenMode();

                isHandled = true;
            }
        }
        else
        {
            // Untints a button whenever the gesture is rejected, so a tint applied on an earlier
            // press does not stay after a rejected gesture, such as one on a hidden element.
            if (getLayoutElement().getLayoutElementDescription().isButton())
            {
                // remove color filter
                getLayoutElement().disableColorFilter();
            }
        }

        return isHandled;
    }
}
