/*
 * Turns a confirmed single tap on an LEActionFrame into that frame's Click-triggered actions,
 * which run in list order through performOnAveAction. Only beginGesture can claim a gesture, and
 * only after the base listener accepts it; ending gestures and scroll handling are always
 * declined.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

import java.util.List;

/**
 * Layout element frame EventWellListener
 * 
 */
public class LEActionFrameEventWellListener extends LayoutElementEventWellListener<LEActionFrame> {

    public LEActionFrameEventWellListener(LEActionFrame layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point p) {
        // The base listener decides first whether this element may take the gesture; if it
        // refuses, no action runs and false is returned.
        boolean shouldHandled = super.beginGesture(gestureType, gestureDirection, p);
        if (shouldHandled) {
            // Reset so that an accepted gesture of any other type is still reported as not
            // handled.
            shouldHandled = false;
            // if the layoutelement should handled the gesture notified,
            // now the layoutElement handled or not the gesture
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                List<AveActionDescription> list = getLayoutElement().getLayoutElementDescription()
                        .getAveActions(AveActionDescription.TriggerType.Click);

                for (AveActionDescription aveActionDescription : list) {
                    getLayoutElement().performOnAveAction(aveActionDescription);
                }

                // With zero Click actions the tap returns false; with two it returns true.
                shouldHandled = list.size() > 0;
            }
        }

        return shouldHandled;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }
}
