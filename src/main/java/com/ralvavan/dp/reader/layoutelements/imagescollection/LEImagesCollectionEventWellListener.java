/*
 * Routes touch gestures for the image collection. A confirmed single tap runs the element's click
 * actions and then the current image's. A double tap opens fullscreen when that is allowed. When
 * scrolling is allowed, scrolls, flings and scales go to the pager's event well given through
 * setPager. A horizontal drag stops the slideshow timer when it begins and restarts it when it
 * ends.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.List;

public class LEImagesCollectionEventWellListener extends LayoutElementEventWellListener<LEImagesCollection> {

    /**
     * setPager must be called before any gesture arrives: endGesture uses this field every time,
     * and the other handlers use it whenever scrolling is allowed.
     */
    private PagerLayoutEventWell _pagerEventWell;

    public LEImagesCollectionEventWellListener(LEImagesCollection layoutElement) {
        super(layoutElement);
    }

    public void setPager(PagerLayoutEventWell pagerLayoutEventWell) {
        _pagerEventWell = pagerLayoutEventWell;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point p) {
        // Nothing is done unless the base class accepts the gesture; after that the result is
        // worked out again, starting from false.
        boolean isHandled = super.beginGesture(type, direction, p);

        if (isHandled) {
            isHandled = false;
            if (type == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                List<AveActionDescription> actions = _layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription action : actions) {
                    _layoutElement.performOnAveAction(action);
                }

                // If have action, return true, else return false
                LEImageDescription currentLEImageDesc = _layoutElement.getCurrentLEImageDescription();
                if (currentLEImageDesc != null) {
                    List<AveActionDescription> actionsCurrentLEImage = currentLEImageDesc.getAveActions(AveActionDescription.TriggerType.Click);
                    for (AveActionDescription action : actionsCurrentLEImage) {
                        _layoutElement.performOnAveAction(action);
                    }

                    // True only when at least one of the two action lists is non-empty. With no
                    // current image the result stays false, even if element-level actions ran.
                    if (actions.size() > 0 || actionsCurrentLEImage.size() > 0) {
                        isHandled = true;
                    } else isHandled = false;
                }
            }

            // When scrolling is allowed, the pager's answer replaces the tap result worked out
            // above.
            if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
                // Remove the automatic scroll if perform manual scroll
                if (type == ITouchEventWell.GestureType.ScrollHorizontal) {
                    _layoutElement.removeAutomatic();
                }

                isHandled = _pagerEventWell.beginGesture(type, direction, p);
            }

            // FullSCreen
            if (type.equals(ITouchEventWell.GestureType.DoubleTap) && _layoutElement.getLayoutElementDescription().isFullScreen()) {
                _layoutElement.runFullscreenMode();
                isHandled = true;
            }
        }
        return isHandled;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        // Launch automatic scroll if we are in horizontal manual scroll
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            // This pairs with removeAutomatic in beginGesture. The end of each gesture still goes
            // to the pager, even when scrolling is disabled.
            if (type == ITouchEventWell.GestureType.ScrollHorizontal) {
                _layoutElement.runAutomatic();
            }
        }

        return _pagerEventWell.endGesture(type, direction);
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        // Returns true for every type and direction, whatever isCanScroll says.
        return true; // because automatic scroll
    }

    @Override
    public boolean scrollHorizontal(MotionEvent event, float decalX) {
        // When scrolling is disabled the movement is reported as unhandled and never reaches the
        // pager.
        return _layoutElement.getLayoutElementDescription().isCanScroll() ? _pagerEventWell.scrollHorizontal(event, decalX) : false;
    }

    @Override
    public boolean scrollVertical(MotionEvent event, float decalY) {
        return _layoutElement.getLayoutElementDescription().isCanScroll() ? _pagerEventWell.scrollVertical(event, decalY) : false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        return _layoutElement.getLayoutElementDescription().isCanScroll() ? _pagerEventWell.fling(velocityX, velocityY) : false;
    }

    @Override
    public boolean scale(float scaleFactor, float centerX, float centerY) {
        return _layoutElement.getLayoutElementDescription().isCanScroll() ? _pagerEventWell.scale(scaleFactor, centerX, centerY) : false;
    }
}
