/*
 * Hosts one SubLayoutContainer as a page and draws its two scroll bar drawables, which are fed by
 * the container's updateBounds through updateScrollBars. The first non-zero size fixes the initial
 * width and bounds, and later resizes rescale the container by the ratio of the new width to that
 * width. updateScrollBars sizes and positions the bar thumbs from the content bounds, then lazily
 * creates and checks the markers. resetAnchorsPositions maps each marker onto the scroll range
 * along the page's scroll direction, and computeMainMarker compares the current scroll offset with
 * those ranges to choose a channel's marker.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class SubLayoutPagerPage extends LayoutPagerPage implements AFIGenItem<Page>, ILayoutPager, LayoutContainer.OnLoadingListener
{
	/**
	 * True until the first onSizeChanged with a non-zero width and height.
	 */
	private boolean _firstInit = true;
	/**
	 * Width at the first usable size; later widths are divided by it to get the container scale.
	 */
	private int _initialWidth;
	/**
	 * Set on every resize so the next updateScrollBars recomputes the thumb sizes for the new view
	 * size.
	 */
	private boolean _initScrollBarSize = false;

	private boolean _isScrollBarShowed = ReaderExtraOptions.getInstance().isSublayoutScrollBarsEnable();
	private boolean _isScrollBarAlwaysShowed = ReaderExtraOptions.getInstance().isSublayoutScrollBarsAlwaysVisible();

	private ScrollBarDrawable _horizontalScrollBar, _verticalScrollBar;

	/**
	 * Scroll bar redraw requests invalidate this view only while bars are shown; scheduling
	 * requests are ignored.
	 */
	private Drawable.Callback _scrollbarCallback = new Drawable.Callback()
	{
		@Override
		public void invalidateDrawable(Drawable who)
		{
			if (_isScrollBarShowed)
			{
				invalidate();
			}
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when)
		{
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what)
		{
		}
	};

	public SubLayoutPagerPage(Context context)
	{
		super(context);

		_horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
		_horizontalScrollBar.shownAtStart(false);
		_horizontalScrollBar.setCallback(_scrollbarCallback);

		_verticalScrollBar = new ScrollBarDrawable(getContext(), true);
		_verticalScrollBar.shownAtStart(false);
		_verticalScrollBar.setCallback(_scrollbarCallback);

		// getVisibleMarkers reuses this one list on every call.
		_elligibleMarkersTmp = new ArrayList<LEMarker>();

		buildUI();

		// Called after both bars exist, because it forwards the flag to each of them.
		setAlwaysShowScrollBar(_isScrollBarAlwaysShowed);
	}

	public void load(ITouchEventWell parentGestureDetector)
	{
		_layoutContainer.load(parentGestureDetector);
	}

	@Override
	public void buildUI()
	{
		this.setBackgroundColor(0);

		_layoutContainer = new SubLayoutContainer(this.getContext());
		_layoutContainer.addOnLoadingListener(this);
		addView(_layoutContainer);
	}

	@Override
	public void resetAnchorsPositions()
	{
		int viewSize;
		int referenceSize;

		// scroll direction 1 is vertical
		if (((LESubLayoutPageDescription) _model).getScrollDirection() == LESubLayoutPageDescription.SCROLL_DIRECTION_VERTICAL)
		{
			viewSize = this.getMeasuredHeight();
			// referenceSize is the maximum scroll distance: content length minus view length along
			// the scroll direction.
			referenceSize = (int) _layoutContainer._bounds.size.height - viewSize;

		}
		else
		{
			viewSize = this.getMeasuredWidth();
			referenceSize = (int) _layoutContainer._bounds.size.width - viewSize;
		}

		// Uses the content size along the scroll direction.
		double realOverReference = (((LESubLayoutPageDescription) _model).getScrollDirection() == LESubLayoutPageDescription.SCROLL_DIRECTION_VERTICAL ? _layoutContainer._bounds.size.height : _layoutContainer._bounds.size.width) / referenceSize;

		for (Enumeration<String> keys = _markerByChannels.keys(); keys.hasMoreElements();)
		{
			String channelId = keys.nextElement();
			ArrayList<LEMarker> anchorArray = _markerByChannels.get(channelId);
			for (LEMarker leMarker : anchorArray)
			{
				switch (((LESubLayoutPageDescription) _model).getScrollDirection())
				{
				case LESubLayoutPageDescription.SCROLL_DIRECTION_VERTICAL:
				{
					leMarker.setOrderPosition((int) leMarker.getBounds().origin.y);
					// Start and end are mapped proportionally from content coordinates into
					// 0..referenceSize. With content height 3000 and view height 1000
					// (referenceSize 2000), a marker at y 1500 with height 300 gets start 1000 and
					// end 1200.
					leMarker.setStartPosition((int) ((leMarker.getBounds().origin.y) / _layoutContainer._bounds.size.height * referenceSize));
					leMarker.setEndPosition((int) ((leMarker.getBounds().origin.y + leMarker.getBounds().size.height) / _layoutContainer._bounds.size.height * referenceSize));
					break;
				}
				default:
				{
					leMarker.setOrderPosition((int) leMarker.getBounds().origin.x);
					leMarker.setStartPosition((int) ((leMarker.getBounds().origin.x) / _layoutContainer._bounds.size.width * referenceSize));
					leMarker.setEndPosition((int) ((leMarker.getBounds().origin.x + leMarker.getBounds().size.width) / _layoutContainer._bounds.size.width * referenceSize));
					break;
				}
				}
			}

			// Sorting uses LEMarker's natural ordering, and the adjustments below treat each list
			// neighbour as the next marker along the scroll axis.
			Collections.sort(anchorArray);

			for (int i = 0; (i + 1) < anchorArray.size(); i++)
			{
				LEMarker anchorA = anchorArray.get(i);
				LEMarker anchorB = anchorArray.get(i + 1);

				// Check if position are not too tight

				if (i == 0)
				{
					// Snap the first anchor to the start if its start position is not noticeable
					if (anchorA.getStartPosition() * realOverReference < viewSize)
					{
						// With realOverReference 1.5 (content 3000 over referenceSize 2000) and
						// view 1000, a first start of 600 gives 900, which is below 1000, so it
						// snaps to 0.
						anchorA.setStartPosition(0);
					}
				}

				// Neighbours closer than one view length are joined at their rounded midpoint. An
				// end of 1200 and a next start of 1500 with view 1000 give 2200 > 1500, so both
				// become 1350.
				if (anchorA.getEndPosition() + viewSize > anchorB.getStartPosition())
				{
					float middlePosition = (anchorA.getEndPosition() + anchorB.getStartPosition()) / 2.f;
					anchorA.setEndPosition((int) (0.5f + middlePosition));
					anchorB.setStartPosition((int) (0.5f + middlePosition));
				}

				// Snap the last anchor to the end if its end position is not noticeable
				if (i + 2 == anchorArray.size() && referenceSize - (anchorB.getEndPosition()) * realOverReference < viewSize)
				{
					// The last end snaps to the full scroll range when less than one view length
					// of content remains after it.
					anchorB.setEndPosition(referenceSize);
				}
			}
		}
	}

	/**
	 * Computes the marker from the position of the rectangle
	 */
	@Override
	protected LEMarker computeMainMarker(String channelID)
	{
		LEMarker mainMarker = null;

		// The container origin is negative when scrolled, so negating it gives the scroll offset.
		// Dividing by the scale below brings it back to unscaled units: origin y -1200 at scale 2
		// gives 600.
		int postionTop = (int) -_layoutContainer._bounds.origin.y;
		int postionLeft = (int) -_layoutContainer._bounds.origin.x;
		float position = postionLeft;
		if (((LESubLayoutPageDescription) _model).getScrollDirection() == LESubLayoutPageDescription.SCROLL_DIRECTION_VERTICAL)
		{
			position = postionTop;
		}

		position /= _layoutContainer._scale;

		// find markers
		ArrayList<LEMarker> elligibleMarkers = getVisibleMarkers(channelID);

		// A single visible marker is chosen regardless of position. Otherwise the first visible
		// marker whose start..end range contains the position wins, and null is returned when none
		// does.
		if (elligibleMarkers.size() == 1)
		{
			mainMarker = elligibleMarkers.get(0);
		}

		int i = 0;
		while (mainMarker == null && i < elligibleMarkers.size())
		{
			if (elligibleMarkers.get(i).getStartPosition() <= position && elligibleMarkers.get(i).getEndPosition() >= position)
			{
				mainMarker = elligibleMarkers.get(i);
			}
			i++;
		}
		return mainMarker;
	}

	private ArrayList<LEMarker> _elligibleMarkersTmp;

	/**
	 * Returns the shared _elligibleMarkersTmp, which the next call empties and refills, so callers
	 * must finish with it before calling again.
	 */
	private ArrayList<LEMarker> getVisibleMarkers(String channelID)
	{
		ArrayList<LEMarker> markers = _markerByChannels.get(channelID);

		_elligibleMarkersTmp.clear();
		for (LEMarker marker : markers)
		{
			if (marker.isVisibleFromParentRect())
			{
				_elligibleMarkersTmp.add(marker);
			}
		}
		return _elligibleMarkersTmp;
	}

	/**
	 * set the size of the scroll bars with the {@link #_layoutContainer} bounds
	 */
	private void initScrollBars(Constants.Rect lcBounds)
	{

		// Zero-size content is skipped, which leaves the previous thumb sizes in place.
		if (lcBounds.size.width > 0 && lcBounds.size.height > 0)
		{
			if (_horizontalScrollBar != null)
			{
				double hRelSize = 1F * this.getWidth() / lcBounds.size.width;
				// Thumb length is view length times the visible fraction: a 500 pixel wide view
				// over 2000 pixels of content gives 0.25, so a 125 pixel thumb.
				_horizontalScrollBar.setSize((int) (this.getWidth() * hRelSize + 0.5));
			}

			if (_verticalScrollBar != null)
			{
				double vRelSize = 1F * this.getHeight() / lcBounds.size.height;
				_verticalScrollBar.setSize((int) (this.getHeight() * vRelSize + 0.5));
			}

		}
	}

	public void setShowScrollBar(boolean isScrollBarShowed)
	{
		_isScrollBarShowed = isScrollBarShowed;
	}

	public boolean isScrollBarShowed()
	{
		return _isScrollBarShowed;
	}

	public void setAlwaysShowScrollBar(boolean isScrollBarAlwaysShowed)
	{
		_isScrollBarAlwaysShowed = isScrollBarAlwaysShowed;
		_horizontalScrollBar.setAlwaysVisible(isScrollBarAlwaysShowed);
		_verticalScrollBar.setAlwaysVisible(isScrollBarAlwaysShowed);
	}

	public boolean isAlwaysShowScrollBar()
	{
		return _isScrollBarAlwaysShowed;
	}

	@Override
	public ComponentStateType getComponentStateType()
	{
		return _layoutContainer.getComponentStateType();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		_horizontalScrollBar.setMaxRight(this.getWidth());
		_horizontalScrollBar.setMaxBottom(this.getHeight());
		_verticalScrollBar.setMaxRight(this.getWidth());
		_verticalScrollBar.setMaxBottom(this.getHeight());
		_initScrollBarSize = true;

		// Parent bounds are updated on every resize, including zero sizes.
		_layoutContainer.setParentBounds(new Constants.Rect(0, 0, w, h));

		if (w == 0 || h == 0)
		{
			// NOT AVAILABLE
		}
		else if (_firstInit)
		{
			// The first usable size becomes the reference width and the container's initial
			// bounds; the container becomes visible only when the posted runnable runs.
			_firstInit = false;
			_initialWidth = w;

			_layoutContainer.initBounds(new Constants.Rect(0, 0, w, h));

			_layoutContainer.initPreview(true);
			this.post(new Runnable()
			{

				@Override
				public void run()
				{
					_layoutContainer.requestLayout();
					_layoutContainer.setVisibility(VISIBLE);
				}
			});
		}
		else
		{
			final int fw = w;
			// Later sizes rescale the content by the width ratio, so an initial width of 800 and a
			// new width of 1200 give scale 1.5. Scaling is allowed and its limit lifted only
			// around this call, then both are restored, and the work is posted to the view's queue
			// rather than run during the size change.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					_layoutContainer.autorizeScale(true);
					_layoutContainer.applyLimitScale(false);
					_layoutContainer.setScale((float) fw / _initialWidth);
					_layoutContainer.autorizeScale(false);
					_layoutContainer.applyLimitScale(true);
				}
			});
		}
	}

	/**
	 * <ul>
	 * <li>initialise scroll bars size if needed</li>
	 * <li>update scroll positions</li>
	 * <li>check markers</li>
	 * </ul>
	 */
	public void updateScrollBars(Constants.Rect bounds)
	{
		// Thumbs are resized when the bar's size is not ready yet or after a resize.
		if (!_horizontalScrollBar.isSizeReady() || _initScrollBarSize)
		{
			initScrollBars(bounds);
			_initScrollBarSize = false;
		}

		// A thumb at least as long as the view means the content fits, so the bar is hidden.
		// Otherwise its value is the scroll offset over the maximum offset: content 2000, view 500
		// and origin x -750 give 750 / 1500 = 0.5.
		if (_horizontalScrollBar.getSize() < this.getWidth())
		{
			int maxTranslateX = (int) (bounds.size.width - this.getWidth());
			_horizontalScrollBar.setCurrentValue(1F * (float) -bounds.origin.x / maxTranslateX, true);
		}
		else
		{
			_horizontalScrollBar.hide();
		}

		if (_verticalScrollBar.getSize() < this.getHeight())
		{
			int maxTranslateY = (int) (bounds.size.height - this.getHeight());
			_verticalScrollBar.setCurrentValue(1F * (float) -bounds.origin.y / maxTranslateY, true);
		}
		else
		{
			_verticalScrollBar.hide();
		}

		// Markers are created lazily here, and checked only once the container holds layout
		// elements.
		if (_markerByChannels == null)
			initMarkerChannels();

		if (!getLayoutContainer().getLayoutElements().isEmpty() && _markerByChannels != null)
		{
			checkMarkers();
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (_isScrollBarShowed)
		{
			// Saving and restoring around super.onDraw keeps any canvas changes it makes from
			// moving or clipping the scroll bars.
			canvas.save();
			super.onDraw(canvas);
			canvas.restore();
			drawScrollBars(canvas);
		}
		else
		{
			super.onDraw(canvas);
		}
	}

	protected void drawScrollBars(Canvas c)
	{
		// The horizontal bar is drawn last, so it covers the vertical one where they meet.
		_verticalScrollBar.draw(c);
		_horizontalScrollBar.draw(c);
	}
}
