/*
 * Drives the layout container's position, scale and bottom offset through six AnimationMultiple
 * instances: fling, snap, move-to, zoom-to, bottom offset and navigation. Five of them share one
 * inner listener. It writes each frame's values into the container, turns fast PDF rendering and
 * the quality mask on and off, and forwards start, change and end events to a single outside
 * listener. The navigation animation reports to the manager itself, animates x, y and scale
 * together, and stops PDF tiling while it runs. Most start methods stop their own animation before
 * starting it again, but snap ignores new calls while it is running.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

public class LayoutContainerAnimManager implements AnimationMultiple.AnimationMultipleListener
{
	// ///////////////////////
	// INSTANCE
	// ///////////////////////

	/* Fling */
	private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
	/**
	 * Divides the velocity inside the log and also multiplies the fling distance. When
	 * START_TENSION * velocity equals ALPHA (velocity 2000), l is 0, the duration is 1000 ms and
	 * the distance is 800.
	 */
	private static float ALPHA = 800;
	private static float START_TENSION = 0.4f;

	/* Bottom Offset */
	private AnimationMultiple _animationBottomOffset;

	/* Snap */
	private AnimationMultiple _animationSnap;

	/* Move To */
	private AnimationMultiple _animationMoveTo;

	/* Zoom To */
	private AnimationMultiple _animationZoomTo;

	/* Fling */
	private AnimationMultiple _animationFling;

	/* Navigation */
	private AnimationMultiple _animationNavigation;

	/**
	 * Set when a navigation animation starts and cleared when any animation other than snap or
	 * fling ends. While it is set, fling, move-to and snap frames skip applyLimit, so their
	 * positions are not clamped.
	 */
	private boolean _isAnimatedNavigation;

	/* Shared listener of the fling, snap, move, zoom and bottom offset animations */
	private AnimationMultiple.AnimationMultipleListener _globalAnimListener = new AnimationMultiple.AnimationMultipleListener()
	{
		/* On Animation Multiple Started */
		public void onAnimationMultipleStarted(Object sender)
		{
			// The quality mask is enabled here and disabled when the animation ends, which is the
			// reverse of what touch gestures do.
			_layoutContainer.enableQualityMask();
			_layoutContainer.enablePDFFastRender(true);
			performAnimationMultipleStarted(LayoutContainerAnimManager.this);
		}

		/* On Animation Multiple Changed */
		public void onAnimationMultipleChanged(Object sender, float[] values)
		{
			// Fling, move-to and snap all carry x in values[0] and y in values[1], and these are
			// written straight into the container's bounds origin.
			if (sender == _animationFling || sender == _animationMoveTo || sender == _animationSnap)
			{
				_layoutContainer.getBounds().origin.x = values[0];
				_layoutContainer.getBounds().origin.y = values[1];

				if (!_isAnimatedNavigation)
				{
					_layoutContainer.applyLimit();
				}
			}
			else if (sender == _animationZoomTo)
			{
				// Zoom-to is started with the scale in both the x and y slots, so only values[0]
				// is read.
				_layoutContainer.setScale(values[0]);
			}
			else if (sender == _animationBottomOffset)
			{
				// The offset is animated as a float and truncated to int on each frame, so 37.8
				// becomes 37.
				_layoutContainer.setBottomOffset((int) values[0]);
			}

			// Forwarded with the manager, not the animation, as sender, so the outside listener
			// cannot tell which of the five animations produced the frame.
			performAnimationMultipleChanged(LayoutContainerAnimManager.this, values);
		}

		/* On Animation Multiple Ended */
		public void onAnimationMultipleEnded(Object sender)
		{
			_layoutContainer.disableQualityMask();
			// Snap and fling endings leave PDF tiling and the navigation flag alone. Every other
			// sender, including the navigation animation routed here by the manager, resumes
			// tiling and clears _isAnimatedNavigation.
			if (sender != _animationSnap && sender != _animationFling)
			{
				_layoutContainer.resumePDFTile();
				_isAnimatedNavigation = false;
			}
			_layoutContainer.enablePDFFastRender(false);
			// Every ending is reported to the container as a Fling gesture end, whichever
			// animation finished.
			_layoutContainer.endGesture(ITouchEventWell.GestureType.Fling);
			performAnimationMultipleEnded(LayoutContainerAnimManager.this);
		}
	};

	// ///////////////////////
	// MEMBERS
	// ///////////////////////

	/* The layout container of this animation manager */
	private LayoutContainer _layoutContainer;

	// ///////////////////////
	// OBSERVER
	// ///////////////////////

	/* The animation Multiple listener */
	private AnimationMultiple.AnimationMultipleListener _animationMultipleListener;

	// ///////////////////////
	// CONSTRUCTOR
	// ///////////////////////

	/* Constructor */
	public LayoutContainerAnimManager(LayoutContainer container)
	{
		_layoutContainer = container;
		_animationMultipleListener = null;
		_isAnimatedNavigation = false;

		/* Fling */
		_animationFling = new AnimationMultiple();
		_animationFling.setAnimationEasing(Easing.QUADRATIC_OUT);
		_animationFling.addAnimationMultipleListener(_globalAnimListener);

		/* Snap */
		_animationSnap = new AnimationMultiple();
		_animationSnap.setAnimationEasing(Easing.CUBIC_OUT);
		_animationSnap.addAnimationMultipleListener(_globalAnimListener);

		/* Move To */
		_animationMoveTo = new AnimationMultiple();
		_animationMoveTo.setAnimationEasing(Easing.CUBIC_OUT);
		_animationMoveTo.addAnimationMultipleListener(_globalAnimListener);

		/* Zoom To */
		_animationZoomTo = new AnimationMultiple();
		_animationZoomTo.setAnimationEasing(Easing.CUBIC_OUT);
		_animationZoomTo.addAnimationMultipleListener(_globalAnimListener);

		/* Bottom Offset */
		_animationBottomOffset = new AnimationMultiple();
		_animationBottomOffset.setAnimationEasing(Easing.CUBIC_OUT);
		_animationBottomOffset.addAnimationMultipleListener(_globalAnimListener);

		/* Navigation */
		_animationNavigation = new AnimationMultiple();
		// Navigation reports to the manager rather than to the shared listener because it carries
		// three values: x, y and scale.
		_animationNavigation.addAnimationMultipleListener(this);
		_animationNavigation.setAnimationEasing(Easing.CUBIC_OUT);
		// Buffers reused by every navigation run, sized for x, y and scale.
		fromVal = new float[3];
		toVal = new float[3];
		tempVal = new float[3];
	}

	// ///////////////////////
	// PUBLIC METHODS
	// ///////////////////////

	/* Checks if animation is running */
	public boolean isRunning()
	{
		return _animationFling.isAnimationRunning() || _animationSnap.isAnimationRunning() || _animationMoveTo.isAnimationRunning() || _animationZoomTo.isAnimationRunning()
				|| _animationBottomOffset.isAnimationRunning() || _animationNavigation.isAnimationRunning();
	}

	/* Starts animation - Remove Bottom Offset */
	public void startAnimationRemoveBottomOffset()
	{
		// Does nothing when the offset is already 0. Otherwise it stops any running removal and
		// animates from the current offset to 0 over 750 ms.
		if (_layoutContainer.getBottomOffset() != 0)
		{
			stopAnimationRemoveBottomOffset();
			_animationBottomOffset.startAnimation(_layoutContainer.getBottomOffset(), 0.0f, _layoutContainer.getBottomOffset(), 0.0f, 750);
		}
	}

	/* Stops animation - Remove Bottom Offset */
	public void stopAnimationRemoveBottomOffset()
	{
		if (_animationBottomOffset.isAnimationRunning())
			_animationBottomOffset.stopAnimation();
	}

	/* Starts animation - Fling */
	public void startAnimationFling(float velocityX, float velocityY)
	{
		/* Init */
		stopAnimationFling();

		/* Calculate velocity */
		float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

		// For velocity 1000, l = ln(0.4 * 1000 / 800) = ln 0.5 ≈ -0.693, so the duration is about
		// 1000 * e^(-0.693 / 1.73) ≈ 670 ms and totalDistance is about 800 * e^(1.58 * -0.693) ≈
		// 268. At velocity 0 the log is negative infinity, so both become 0.
		double l = Math.log(START_TENSION * velocity / ALPHA);

		/* Calculate duration */
		int duration = (int) (1000.0 * Math.exp(l / (DECELERATION_RATE - 1.0)));
		
		/* Manage divide by zero */
		float coeffX;
		// Unit direction of the velocity. With zero velocity both parts are 1, which only meets a
		// distance of 0.
		if (velocity == 0)
		{
			coeffX = 1;
		}
		else
		{
			coeffX = velocityX / velocity;
		}
		float coeffY = velocity == 0 ? 1 : velocityY / velocity;
		int totalDistance = (int) (ALPHA * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l));

		/* Control */
		Constants.Rect bounds = _layoutContainer.getBounds();

		// The origin moves along the velocity direction. Math.round gives a long, which is added
		// to the origin before truncating to int.
		int finalX = (int) (bounds.origin.x + Math.round(totalDistance * coeffX));
		int finalY = (int) (bounds.origin.y + Math.round(totalDistance * coeffY));

		_animationFling.startAnimation((float) bounds.origin.x, finalX, (float) bounds.origin.y, finalY, duration);
	}

	/* Stops animation - Fling */
	public void stopAnimationFling()
	{
		if (_animationFling.isAnimationRunning())
			_animationFling.stopAnimation();
	}

	/* Starts animation - Snap */
	public void startAnimationSnap(float velocityX, float velocityY)
	{
		if (!_animationSnap.isAnimationRunning())
		{
			int pageIndex = _layoutContainer.getCurrentPageIndexInSpread();
			/* Fling more than velocity trigger */
			if (Math.abs(velocityX) <= 150.0f)
			{
				/* Do nothing, same page */
			}
			else if (velocityX > 150.0f)
			{
				pageIndex--;
			}
			else if (velocityX < -150.0f)
			{
				pageIndex++;
			}

			Spread spread = (Spread) _layoutContainer.getPageModel();

			Constants.Rect bounds = _layoutContainer.getBounds();

			Constants.Rect parentBounds = _layoutContainer.getParentBounds();

			double factor = _layoutContainer.getScreenFitScale();
			// Clamped to the spread's pages, so a snap past either end lands on the first or last
			// page.
			pageIndex = Math.max(Math.min(pageIndex, spread.getPages().size() - 1), 0);
			double target = (spread).getXPositionForPage(pageIndex);

			// The page position is multiplied by the screen-fit scale, and the origin later
			// animates to its negative, which brings that position to the left edge.
			target = target * factor;

			// Under smart fit, the last page is shifted only by the left padding.
			if ((AVEDocumentController.getDocumentController().getCurrentDocument().getPageDisplay() == Constants.PageDisplay.PageDisplaySmartFit) && (spread.getPages().size() - 1 == pageIndex))
			{
				target = target + _layoutContainer.getPaddingLeft();
			}
			else if ((AVEDocumentController.getDocumentController().getCurrentDocument().getPageDisplay() == Constants.PageDisplay.PageDisplaySmartFitCenter || AVEDocumentController.getDocumentController().getCurrentDocument().getPageDisplay() == Constants.PageDisplay.PageDisplaySmartFit)
					&& pageIndex != 0)
			{
				// Under smart fit or smart fit center, every page except the first is centred. For
				// example, a page 500 wide at factor 1.2 in a parent 800 wide leaves a gap of 200,
				// so the target moves by the padding minus 100.
				double interstiteSize = spread.getPages().get(pageIndex).getSize().width * factor;
				double interstiteGap = parentBounds.size.width - interstiteSize;
				target = target + _layoutContainer.getPaddingLeft() - (interstiteGap / 2.0);

			}

			// Only x animates, over 300 ms; y stays at its current value.
			_animationSnap.startAnimation((float) bounds.origin.x, (float) -target, (float) bounds.origin.y, (float) bounds.origin.y, 300);
		}
	}

	/* Stops animation - Snap */
	public void stopAnimationSnap()
	{
		if (_animationSnap.isAnimationRunning())
			_animationSnap.stopAnimation();
	}

	/* Starts animation - Move to */
	public void startAnimationMoveTo(float x, float y)
	{
		stopAnimationMoveTo();
		Constants.Rect bounds = _layoutContainer.getBounds();

		// Moves only the origin, over 750 ms; the scale is untouched.
		_animationMoveTo.startAnimation((float) bounds.origin.x, x, (float) bounds.origin.y, y, 750);
	}

	/* Stops animation - Move To */
	public void stopAnimationMoveTo()
	{
		if (_animationMoveTo.isAnimationRunning())
			_animationMoveTo.stopAnimation();
	}

	/* Starts animation - Zoom To */
	public void startAnimationZoomTo(double to)
	{
		stopAnimationZoomTo();
		double from = _layoutContainer.getScale();
		// Runs from the current scale to the target, and the shared listener applies each frame
		// with setScale.
		_animationZoomTo.startAnimation((float) from, (float) to, (float) from, (float) to, 750);
	}

	/* Stops animation - Zoom to */
	public void stopAnimationZoomTo()
	{
		if (_animationZoomTo.isAnimationRunning())
			_animationZoomTo.stopAnimation();
	}

	/* Rect ZOOM */
	public void startAnimationMoveToRect(Constants.Rect rect, double zoom)
	{

		Constants.Rect parentBounds = _layoutContainer.getParentBounds();
		_layoutContainer.getScale();

		// Ratio of the content height plus bottom offset to the original height. Dividing the
		// requested zoom by it gives translateZoom, which rescales the rect to the target zoom.
		double maxFmYZoom = (_layoutContainer.getContentHeight() + _layoutContainer.getBottomOffset()) / _layoutContainer.getOriginalSize().height;

		double translateZoom = zoom / maxFmYZoom;

		// The rect is given as fractions of the content size, so origin.x 0.25 with a content
		// width of 1000 gives x = 250 before scaling.
		double x = rect.origin.x * _layoutContainer.getContentWidth();
		double y = rect.origin.y * _layoutContainer.getContentHeight();

		double w = rect.size.width * _layoutContainer.getContentWidth();
		double h = rect.size.height * _layoutContainer.getContentHeight();

		x = x * translateZoom;
		y = y * translateZoom;

		w = w * translateZoom;
		h = h * translateZoom;

		x = x + _layoutContainer._pageHorizontalPadding * maxFmYZoom * translateZoom;
		y = y + _layoutContainer._pageVerticalPadding * maxFmYZoom * translateZoom;

		// Centres the scaled rect in the parent by taking its left edge minus half the free width.
		// The result is negated when passed as the target origin.
		double reelX = x - (parentBounds.size.width - w) / 2;

		// Vertical centring also adds half the bottom offset.
		double reelY = y - (parentBounds.size.height - h) / 2 + _layoutContainer.getBottomOffset() / 2.0f;

		// Hands off to the navigation animation with a final scale of the current scale times
		// translateZoom.
		this.startAnimationMoveTo(-reelX, -reelY, _layoutContainer.getScale() * translateZoom);
	}

	private float[] fromVal;
	private float[] toVal;
	private float[] tempVal;

	/* Animation Navigation */
	public void startAnimationMoveTo(double x, double y, double to)
	{
	
		// Stops any earlier navigation and pauses PDF tiling. Tiling resumes when the navigation
		// animation ends, through the shared listener.
		stopAnimationNavigation();
		_layoutContainer.stopPDFTile();
		
		Constants.Rect bounds = _layoutContainer.getBounds();
		double from = _layoutContainer.getScale();

		fromVal[0] = (float)bounds.origin.x;
		fromVal[1] = (float)bounds.origin.y;
		fromVal[2] = (float) from;

		toVal[0] = (float) x;
		toVal[1] = (float) y;
		toVal[2] = (float) to;

		_animationNavigation.startAnimation(fromVal, toVal, tempVal, 750);
		_isAnimatedNavigation = true;
	}

	/* Stops animation - Navigation */
	public void stopAnimationNavigation()
	{
		if (_animationNavigation.isAnimationRunning())
			_animationNavigation.stopAnimation();
	}

	/* Checks if animation snap is already running */
	public boolean animationIsAlreadySnapping()
	{
		return _animationSnap.isAnimationRunning();
	}

	// ///////////////////////
	// INTERFACE IMPLEMENTATION
	// ///////////////////////

	/* On Animation Multiple Started */
	public void onAnimationMultipleStarted(Object sender)
	{
		// Navigation start is treated like the other animations: fast rendering and the quality
		// mask are turned on, and the outside listener is told with the manager as sender.
		_globalAnimListener.onAnimationMultipleStarted(sender);
	}

	/* On Animation Multiple Changed */
	public void onAnimationMultipleChanged(Object sender, float[] values)
	{

		/*
		 * By default , the order is : -> X : values[0] -> Y : values[1] -> Scale : values[2]
		 */

		/* Update move */
		_layoutContainer.getBounds().origin.x = values[0];
		_layoutContainer.getBounds().origin.y = values[1];

		/* Update Scale */
		_layoutContainer.setScaleFromOrigin(values[2]);

		// Unlike the shared listener, this passes the navigation animation itself as sender, along
		// with all three values.
		performAnimationMultipleChanged(sender, values);
	}

	/* On Animation Multiple Ended */
	public void onAnimationMultipleEnded(Object sender)
	{
		// Because the sender is neither snap nor fling, this resumes PDF tiling and clears
		// _isAnimatedNavigation.
		_globalAnimListener.onAnimationMultipleEnded(sender);
	}

	// ///////////////////////
	// IMPLEMENTATIONS
	// ///////////////////////

	/* Sets animation multiple listener */
	public synchronized void setAnimationMultipleListener(AnimationMultiple.AnimationMultipleListener animationMutlipleListener)
	{
		// The outside listener is set and called under the manager's lock, so a replacement waits
		// for any notification in progress. When no listener is set, notifications are dropped.
		_animationMultipleListener = animationMutlipleListener;
	}

	public synchronized void performAnimationMultipleStarted(Object sender)
	{
		if (_animationMultipleListener != null)
		{
			_animationMultipleListener.onAnimationMultipleStarted(sender);
		}
	}

	public synchronized void performAnimationMultipleChanged(Object sender, float[] values)
	{
		if (_animationMultipleListener != null)
		{
			_animationMultipleListener.onAnimationMultipleChanged(sender, values);
		}
	}

	public synchronized void performAnimationMultipleEnded(Object sender)
	{
		if (_animationMultipleListener != null)
		{
			_animationMultipleListener.onAnimationMultipleEnded(sender);
		}
	}
}
