/*
 * Gesture listener for sub-layout containers. After the base class accepts a gesture, it lets the
 * container decide again for scroll gestures through isHandledScroll, so a scroll the container
 * cannot consume can be reported as unhandled.
 */
package com.ralvavan.dp.reader.engine;

public class SubLayoutContainerEventWellListener extends LayoutContainerEventWellListener
{
	public SubLayoutContainerEventWellListener(LayoutContainer layoutContainer)
	{
		super(layoutContainer);
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
	{
		boolean isHandled = super.endGesture(gestureType, gestureDirection);

		if (isHandled)
		{
			if (gestureDirection != ITouchEventWell.GestureDirection.None && gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical)
			{
				isHandled = _layoutContainer.isHandledScroll(gestureDirection);
			}
		}

		return isHandled;
	}
}
