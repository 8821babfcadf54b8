/*
 * Routes gestures received by a sub-layout to an ordered list of child event wells. beginGesture
 * offers a gesture to the receivers in order and remembers the first one that accepts a horizontal
 * or vertical scroll as that axis's priority view. Later scroll and fling calls go to the priority
 * view, and endGesture hands it the end and clears it. Without one, scroll and end calls walk the
 * list until a receiver handles them. The owning LESubLayout adds and removes receivers as pages
 * change, putting the shown page ahead of the pager.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.ArrayList;
import java.util.List;

public class LESubLayoutEventWellListener extends LayoutElementEventWellListener<LESubLayout> {

	/**
	 * Order sets precedence: the first receiver that accepts wins. addViewToReceiveEvents keeps
	 * out duplicates.
	 */
	List<ITouchEventWell> _eventsReceivers = new ArrayList<ITouchEventWell>();

	/**
	 * Set in beginGesture for the receiver that accepted a scroll on each axis, cleared when that
	 * scroll's gesture ends.
	 */
	private ITouchEventWell _scrollHorizontalPriorityView;
	private ITouchEventWell _scrollVerticalPriorityView;

    /**
     * Instantiates a new sublayout event well.
     * 
     * @param layoutElement
     *            the sublayout element
     */
    public LESubLayoutEventWellListener(LESubLayout layoutElement) {
        super(layoutElement);

    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point){
    	// If the base listener refuses, no receiver is offered the gesture and false is returned.
    	boolean beginGesture = super.beginGesture(type, direction, point);
    	
        if (beginGesture) {

            int index = 0;
            boolean handledScroll = false;
            while (!handledScroll && (index < _eventsReceivers.size())) {

                ITouchEventWell eventWell = _eventsReceivers.get(index);

                // With a scroll direction of 0 no receiver is offered anything, so the result
                // stays false except in the fling case below.
                if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0){

                    if (eventWell.beginGesture(type, direction, point)) {

                        if (type == ITouchEventWell.GestureType.ScrollHorizontal) {
                            _scrollHorizontalPriorityView = eventWell;

                        }
                        if (type == ITouchEventWell.GestureType.ScrollVertical) {
                            _scrollVerticalPriorityView = eventWell;
                        }

                        handledScroll = true;
                    }
                }

                index++;

            }

            // A fling is accepted when both axes have the same non-null priority view, even if no
            // receiver accepted it in the loop.
            if (type == ITouchEventWell.GestureType.Fling && _scrollHorizontalPriorityView == _scrollVerticalPriorityView && _scrollHorizontalPriorityView != null) {

                handledScroll = true;
            }

            if (type.equals(ITouchEventWell.GestureType.DoubleTap)) {
            }

            // The result reflects whether a child took the gesture, not only the base listener's
            // answer.
            beginGesture = handledScroll;
        }

        return beginGesture;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
    	
        boolean handledScroll = false;

        // A scroll end goes only to its priority view, which is then cleared so the next gesture
        // chooses again.
        if (type == ITouchEventWell.GestureType.ScrollHorizontal && _scrollHorizontalPriorityView != null) {

            handledScroll = _scrollHorizontalPriorityView.endGesture(type, direction);
            _scrollHorizontalPriorityView = null;

        } else if (type == ITouchEventWell.GestureType.ScrollVertical && _scrollVerticalPriorityView != null) {

            handledScroll = _scrollVerticalPriorityView.endGesture(type, direction);
            _scrollVerticalPriorityView = null;

        } else {
            // Other gestures end at the first receiver whose endGesture returns true.
            int index = 0;
            while (!handledScroll && (index < _eventsReceivers.size())) {

                ITouchEventWell eventWell = _eventsReceivers.get(index);

                handledScroll =  eventWell.endGesture(type, direction);

                
                index++;
                
            }

        }

        return handledScroll;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        // Always true, so this well reports every scroll type and direction as handled.
        return true;
    }
    
    @Override
    public boolean scrollHorizontal(MotionEvent e1, float x) {

    	boolean handleScroll = false;

    	ITouchEventWell.GestureDirection horizontalDirection;
		// Negative x maps to Right, zero or positive to Left; for example x = -12 yields Right.
		if(x < 0){
			horizontalDirection = ITouchEventWell.GestureDirection.Right;
		} else {
			horizontalDirection = ITouchEventWell.GestureDirection.Left;
		}
		
        // With a priority view, the scroll goes to it only if it accepts this direction; other
        // receivers are not tried.
        if (_scrollHorizontalPriorityView != null) {
            if(_scrollHorizontalPriorityView.isHandledScroll(ITouchEventWell.GestureType.ScrollHorizontal, horizontalDirection)){
            	handleScroll = _scrollHorizontalPriorityView.scrollHorizontal(e1, x);
            }
        } else if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {
        	int index = 0;
            while (!handleScroll && (index < _eventsReceivers.size())) {
            	ITouchEventWell eventWell = _eventsReceivers.get(index);
            	if(eventWell.isHandledScroll(ITouchEventWell.GestureType.ScrollHorizontal, horizontalDirection)){
            		handleScroll = eventWell.scrollHorizontal(e1, x);
            	}
            	
                index++;
            }
        }

        return handleScroll;
    }

	@Override
	public boolean scrollVertical(MotionEvent e1, float y){
		ITouchEventWell.GestureDirection verticalDirection;
		// Negative y maps to Bottom, zero or positive to Top.
		if(y < 0){
			verticalDirection = ITouchEventWell.GestureDirection.Bottom;
		} else {
			verticalDirection = ITouchEventWell.GestureDirection.Top;
		}

		boolean handleScroll = false;
		if (_scrollVerticalPriorityView != null) {
            if(_scrollVerticalPriorityView.isHandledScroll(ITouchEventWell.GestureType.ScrollVertical, verticalDirection)){
            	handleScroll = _scrollVerticalPriorityView.scrollVertical(e1, y);
            }
		} else {
			if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {
				int index = 0;
		        while ((!handleScroll) && (index < _eventsReceivers.size())) {
		        	ITouchEventWell eventWell = _eventsReceivers.get(index);
		            if(eventWell.isHandledScroll(ITouchEventWell.GestureType.ScrollVertical, verticalDirection)){
		            	handleScroll = eventWell.scrollVertical(e1, y);
		            }
		            index++;
		        }
		    }
		}
		
		return handleScroll;
	}
	
    public PagerLayoutEventWell getPager() {
        return getLayoutElement().getPager().getPagerLayoutEventWell();
    }

    @Override
    public boolean fling(float x, float y) {
        boolean handleScroll = false;

        // A fling goes only to a priority view, horizontal before vertical, and never when the
        // scroll direction is 0.
        if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0){
	        if (_scrollHorizontalPriorityView != null) {
	            handleScroll = _scrollHorizontalPriorityView.fling(x, y);
	            
	        } else if (_scrollVerticalPriorityView != null) {
	            handleScroll = _scrollVerticalPriorityView.fling(x, y);
	        }
        }

        return handleScroll;
    }

    @Override
    public boolean scale(float scaleFactor, float centerX, float centerY) {
        // Scaling is never handled here.
        return false;
    }

    /**
     * inPriorty true inserts at the front; a well already in the list keeps its place even when
     * re-added with priority.
     */
    public void addViewToReceiveEvents(ITouchEventWell eventWellListener, boolean inPriorty) {
        if (!_eventsReceivers.contains(eventWellListener)) {
        	if(inPriorty){
        		_eventsReceivers.add(0, eventWellListener);
            } else {
            	_eventsReceivers.add(eventWellListener);
            }
        }
    }

    public void removeViewToReceiveEvents(ITouchEventWell eventWellListener) {
        if (_eventsReceivers.contains(eventWellListener)) {
        	_eventsReceivers.remove(eventWellListener);
        }
    }

}
