/*
 * Connects touch gestures to the layout container. beginGesture acts only on points inside the
 * container's on-screen parent bounds and decides whether the container takes the gesture,
 * switching to fast rendering for scale and scroll. The scroll, scale and fling callbacks then
 * move, zoom or animate the container. endGesture restores the quality mask and notifies the
 * container. Fling hands off to the animation manager, which either snaps to a page or runs a free
 * fling.
 */
package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.navigation.ReadingMotionNavigator;

public class LayoutContainerEventWellListener implements ITouchEventWell
{
	protected LayoutContainer _layoutContainer;
	
	public LayoutContainerEventWellListener(LayoutContainer layoutContainer)
	{
		_layoutContainer = layoutContainer;
	}
	
	public LayoutContainer getLayoutContainer()
	{
		return _layoutContainer;
	}
	
	public boolean isHandledScroll(GestureType gestureType, GestureDirection gestureDirection)
	{
		return _layoutContainer.isHandledScroll(gestureDirection);
	}
	
	public boolean isContainsGesture(Constants.Point point)
	{	
		return _layoutContainer.getParentBoundsInScreenUpdate().contains(point);
	}
	
	public boolean beginGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point point)
	{
		boolean isHandledEvent = _layoutContainer.getParentBoundsInScreenUpdate().contains(point);
		
		if (isHandledEvent)
		{
			isHandledEvent = false;
			
			// Scale is taken only when the container allows scaling. Scrolls are taken when the
			// container handles that direction, but fast rendering is turned on for them in either
			// case.
			if (gestureType == GestureType.Scale && _layoutContainer.isAutorizeScale())
			{
				isHandledEvent = true;
				_layoutContainer.disableQualityMask();
				_layoutContainer.enablePDFFastRender(true);
			}
			else if (gestureType == GestureType.ScrollHorizontal)
			{
				isHandledEvent = isHandledScroll(gestureType, gestureDirection);
				_layoutContainer.disableQualityMask();
				_layoutContainer.enablePDFFastRender(true);
			}
			else if (gestureType == GestureType.ScrollVertical)
			{
				isHandledEvent = isHandledScroll(gestureType, gestureDirection);
				_layoutContainer.disableQualityMask();
				_layoutContainer.enablePDFFastRender(true);
			}
			else if(gestureType == GestureType.SingleTapUpConfirmed)
			{
				isHandledEvent = true;
			}			
			else if (gestureType == GestureType.DoubleTap)
			{
				// A double tap closes the guided navigation bar while reading motion runs.
				// Otherwise it starts guided navigation if the tapped point allows it, and is not
				// handled if it doesn't.
				if(ReadingMotionNavigator.getInstance().isRunning())
				{
					_layoutContainer.getController().getReaderGuidedNavigation().closeBar(LayoutContainerEventWellListener.this);
					isHandledEvent = true;
				}
				else
				{
					if(_layoutContainer.isAvailableReadingMotion(point))
					{
						_layoutContainer.getController().startGuidedNavigation(false);
						isHandledEvent = true;
					}
				}
			}
			else if(gestureType == GestureType.TouchUp)
			{
				/* Touched Up */
				_layoutContainer.touchUp();
			}
			else if(gestureType == GestureType.OnDown)
			{
				/* Touch Down, stop animations */
				_layoutContainer.getAnimationsManager().stopAnimationFling();
				// A new touch stops fling and snap so the content halts under the finger; move-to,
				// zoom and navigation animations keep running.
				_layoutContainer.getAnimationsManager().stopAnimationSnap();
			}
			
			// TouchUp and OnDown perform their actions but leave isHandledEvent false, so they are
			// never reported through performCatchBeginGesture.
			if(isHandledEvent)
			{
				_layoutContainer.performCatchBeginGesture(gestureType, gestureDirection);
			}
		}

		return isHandledEvent;
	}
	
	public boolean endGesture(GestureType gestureType, GestureDirection gestureDirection)
	{
		// Scale and scroll restore the quality mask, but only scale turns fast PDF rendering off
		// here.
		if(gestureType==GestureType.Scale || gestureType==GestureType.ScrollHorizontal || gestureType==GestureType.ScrollVertical)
		{
			_layoutContainer.enableQualityMask();
		}
		
		if(gestureType==GestureType.Scale)
		{
			_layoutContainer.enablePDFFastRender(false);
		}
		
		_layoutContainer.endGesture(gestureType);
		_layoutContainer.performCatchEndGesture(gestureType, gestureDirection);
		
		return true;
	}
	
	public boolean scale(float scaleFactor, float focusX, float focusY)
	{
		// Pinch zoom needs both the container's permission and the global option, and then the
		// result of setScaleFactor decides.
		boolean handledEvent = (_layoutContainer.isAutorizeScale() && ReaderExtraOptions.getInstance().isAllowedPinchToZoom());
		if(handledEvent)
		{
			handledEvent =  _layoutContainer.setScaleFactor(scaleFactor, focusX, focusY, true);
		}
		return handledEvent;
	}
	
	public boolean scrollHorizontal(MotionEvent e, float distanceX)
	{
		boolean handledEvent = false;
		
		// addMoveX reports whether the move was taken, and the bounds are updated either way.
		handledEvent = _layoutContainer.addMoveX(distanceX);
		_layoutContainer.updateBounds();
		
		return handledEvent;
	}
	
	public boolean scrollVertical(MotionEvent e, float distanceY)
	{
		boolean handledEvent = false;
		
		handledEvent = _layoutContainer.addMoveY(distanceY);
		_layoutContainer.updateBounds();
		
		return handledEvent;
	}
	
	public boolean fling(float velocityX, float velocityY)
	{
		/* Start fling or snap? */
		if(!_layoutContainer.animationShouldSnap())
		{
			// The container chooses between snapping to a page and a free fling, and this method
			// returns false in both cases.
			_layoutContainer.getAnimationsManager().startAnimationFling(velocityX, velocityY);
		}
		else
		{
			_layoutContainer.getAnimationsManager().startAnimationSnap(velocityX, velocityY);
		}
		return false;
	}
}
