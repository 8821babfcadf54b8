/*
 * Turns touch gestures on a toggle button into selection changes and click actions. beginGesture()
 * first requires the base listener to accept the gesture and the element to be visible. The
 * description's touch type then decides whether a press (OnDown) or a release (TouchUp) fires
 * performAveActions(), which selects the button in its channel and runs every Click action.
 * Pressed graying is switched on at OnDown and off at TouchUp, and a double tap opens full screen
 * when the description allows it. endGesture() and isHandledScroll() always return false, so
 * gesture ends and scrolls are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.toggleButton;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import java.util.List;

public class LEToggleButtonEventWellListener extends LayoutElementEventWellListener<LEToggleButton> {

    public LEToggleButtonEventWellListener(LEToggleButton layoutElement) {
        super(layoutElement);
	}

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener#beginGesture(com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType)
     */
    @Override
    public boolean beginGesture(final ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point realPosition) {
        boolean isHandled = super.beginGesture(type, direction, realPosition);

        // An invisible button claims nothing, even if the base listener accepted the gesture.
        isHandled &= (getLayoutElement().getVisibility() == View.VISIBLE);

        if (isHandled) {
            // Reset so the result reflects only what this listener does: fired actions or a
            // full-screen double tap.
            isHandled = false;
            if (type == ITouchEventWell.GestureType.OnDown) {
                if (((LEToggleButtonDescription) getLayoutElement().getLayoutElementDescription()).getTouchType() == LEToggleButton.LEToggleTouchType.OnTouch) {
                    isHandled = performAveActions();
                }
                // Graying is enabled on press whatever the touch type, and removed at TouchUp.
                if (((LEToggleButtonDescription) getLayoutElement().getLayoutElementDescription()).isGrayedWhenPressed()) {
                    getLayoutElement().enableColorFilter();
                }
            }
            else if (type == ITouchEventWell.GestureType.TouchUp) {
                if (((LEToggleButtonDescription) getLayoutElement().getLayoutElementDescription()).getTouchType() == LEToggleButton.LEToggleTouchType.OnRelease) {
                    isHandled = performAveActions();
                }
                if (((LEToggleButtonDescription) getLayoutElement().getLayoutElementDescription()).isGrayedWhenPressed()) {
                    getLayoutElement().disableColorFilter();
                }
            }

            // Checked for every gesture type, so a double tap can open full screen even though it
            // fires no toggle actions.
            if (getLayoutElement().getLayoutElementDescription().isFullScreen()
                    && type.equals(ITouchEventWell.GestureType.DoubleTap)) {
                getLayoutElement().runFullscreenMode();
                isHandled = true;
            }

        }
        else if (getLayoutElement().getLayoutElementDescription().isButton()) {
            // When the gesture is refused or the button is hidden, any gray filter left over from
            // a press is cleared.
            getLayoutElement().disableColorFilter();
        }

        return isHandled;
    }

    private boolean performAveActions() {
        // Selection happens before the actions and even when there are none, so a button with no
        // Click actions still toggles but reports the gesture as unhandled.
        getLayoutElement().onSelectionChange(true);

        List<AveActionDescription> actions = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);

        for (AveActionDescription action : actions) {
            getLayoutElement().performOnAveAction(action);
        }

        // True when at least one Click action ran; this becomes the gesture result for OnDown or
        // TouchUp.
        return actions.size() > 0;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener#endGesture(com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType)
     */
    @Override
    public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener#isHandledScroll(com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType)
     */
    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        return false;
    }
    
}
