/*
 * Handles touch gestures on a video element. A confirmed single tap runs FinishedMedia actions
 * after an error, loads a paused video inline or opens full screen, and toggles the control bar
 * once prepared. A double tap opens full screen when the description allows it, and scrolls are
 * never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;

import java.util.List;

public class LEVideoEventWellListener extends LayoutElementEventWellListener<LEVideo> {

	public LEVideoEventWellListener(LEVideo layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType gestureType, GestureDirection gestureDirection, Point currentTouchPoint) {

		// Only gestures the base listener accepts are processed; otherwise the element's bounds
		// are refreshed.
		boolean isHandled = super.beginGesture(gestureType, gestureDirection, currentTouchPoint);
		if (isHandled) {
			LEVideo layoutElement = getLayoutElement();

			if (gestureType == GestureType.SingleTapUpConfirmed) {
				if (layoutElement.isErrorOccurred()) {
					List<AveActionDescription> aveActions = layoutElement
							.getLayoutElementDescription()
							.getAveActions(AveActionDescription.TriggerType.FinishedMedia);
					for (AveActionDescription aveAction : aveActions) {
						layoutElement.performOnAveAction(aveAction);
					}
				}
				if (layoutElement.isVideoPlaying() == false) {
					layoutElement.setAllowedStart(true);
					if (!layoutElement.getLayoutElementDescription().isFullScreenOnly()) {

						// A prepared but paused video is not restarted here; the tap only toggles
						// its bar.
						if (!layoutElement.isMediaPlayerPrepared()) {
							layoutElement.postLoadMediaAndStart();
						}

					} else {
						layoutElement.startFullScreen();
					}
				}
				if (layoutElement.isMediaPlayerPrepared()) {
					layoutElement.toggleMediaControllerViewWithAnimation();
				}
			} else if (gestureType == GestureType.DoubleTap) {
				if (layoutElement.getLayoutElementDescription().isCanGoFullScreen())
					layoutElement.startFullScreen();
			}

			// Only single-tap kinds are reported handled, so a double tap returns false even after
			// opening full screen.
			isHandled = (gestureType == GestureType.SingleTapUp) || (gestureType == GestureType.SingleTapUpConfirmed);
		} else {
			getLayoutElement().updateBounds();
		}

		return isHandled;
	}

	@Override
	public boolean isHandledScroll(GestureType gestureType, GestureDirection gestureDirection) {
		return false;
	}

}
