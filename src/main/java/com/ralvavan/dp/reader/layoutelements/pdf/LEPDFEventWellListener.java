/*
 * Decides which gestures the PDF element consumes. Nothing is claimed unless the base class
 * accepts the gesture and the element is visible. A confirmed single tap runs every Click action
 * and is consumed only when there was at least one. Down and touch-up are consumed under the same
 * condition, while scroll handling and gesture ends are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.List;

public class LEPDFEventWellListener extends LayoutElementEventWellListener<LEPDF> {

	public LEPDFEventWellListener(LEPDF layoutElement) {
		super(layoutElement);
	}
	
	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position) {
		boolean returnValue = super.beginGesture(gestureType, gestureDirection, position);
		// An element that is not VISIBLE (invisible or gone) consumes nothing.
		returnValue &= getLayoutElement().getVisibility() == View.VISIBLE;
		
		if(returnValue) {
			
			// Reset so any gesture type not matched below returns false.
			returnValue = false;
			
			// click to perform action
			if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
				List<AveActionDescription> actions = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
				for (AveActionDescription aveAction : actions) {
					getLayoutElement().performOnAveAction(aveAction);
				}
				// True only if at least one Click action ran; with none, the tap is not consumed.
				return actions.size() > 0;
			} else if (gestureType == ITouchEventWell.GestureType.OnDown) {
				List<AveActionDescription> actions = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
				if(actions.size() > 0 ) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			}  else if (gestureType == ITouchEventWell.GestureType.TouchUp) {
				List<AveActionDescription> actions = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
				if(actions.size() > 0 ) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			}
			
		}
		return returnValue;
	}
	
	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
		return false;
	}
	
	@Override
	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;
	}
}
