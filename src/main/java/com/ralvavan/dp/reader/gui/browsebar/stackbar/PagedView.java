/*
 * Lays out one child per adapter item, each given exactly _pageOffset pixels along the
 * orientation, and scrolls by moving the children rather than the view's own scroll, with _scroll
 * held within 0 and getMaxScroll(). Adapter changes rebuild every child through populate, and page
 * requests made before the view has a size wait in _pendingPage until onLayout applies them. The
 * scroll changes through scrollByDistance for drags, scrollToPage at once, or smoothScrollToPage,
 * which runs a Scroller step by step on animation frames. Every scroll change recomputes the
 * nearest page and tells the change listener when it differs from _currentPage.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Row (horizontal) or column (vertical) of pages built from an {@link Adapter}. Each page takes
 * exactly {@link #offsetForPage(int)} pixels along the orientation, and the row is scrolled by
 * moving the pages themselves, so the position of a child (getLeft, getTop) is its position on
 * screen.
 */
public class PagedView extends LinearLayout
{
	public interface OnPagedViewChangeListener
	{
		/**
		 * Called when the page under the scroll position changes.
		 */
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);

		/**
		 * Called when the user starts dragging the pages.
		 */
		void onStartTracking(PagedView pagedView);

		/**
		 * Called when the user lifts the finger after a drag.
		 */
		void onStopTracking(PagedView pagedView);
	}

	public interface OnPagedItemClickListener
	{
		/**
		 * Called when the user taps a page.
		 * 
		 * @param view
		 *            the page view
		 * @param position
		 *            its index in the adapter
		 */
		void onPagedItemClick(View view, int position);
	}

	/**
	 * Page size used until offsetForPage is given a positive value.
	 */
	private final static int DEFAULT_PAGE_OFFSET = 100;
	/**
	 * Length of a smoothScrollToPage animation, in milliseconds.
	 */
	private final static int SCROLL_DURATION = 300;

	private Adapter _adapter;
	private DataSetObserver _dataSetObserver;

	/** Size of one page along the orientation, in pixels. */
	private int _pageOffset;
	/** Scroll position along the orientation, in pixels. */
	private int _scroll;
	/** Page under the scroll position, last notified to the listener. */
	private int _currentPage;
	/** Page asked by scrollToPage, applied at the next layout. */
	private int _pendingPage;
	/**
	 * Copy of the gravity passed to setGravity; layoutPages reads it to place a short row and to
	 * centre pages across the orientation.
	 */
	private int _gravity;

	private Scroller _scroller;
	/**
	 * Each run reads one step of _scroller and posts itself for the next animation frame until the
	 * Scroller reports it has finished.
	 */
	private Runnable _scrollRunnable;

	protected OnPagedViewChangeListener _onPageChangeListener;
	protected OnPagedItemClickListener _onPagedItemClickListener;

	public PagedView(Context context)
	{
		super(context);

		_pageOffset = DEFAULT_PAGE_OFFSET;
		_scroll = 0;
		_currentPage = 0;
		// -1 means that no page is waiting for the next layout.
		_pendingPage = -1;
		_gravity = Gravity.NO_GRAVITY;

		_scroller = new Scroller(context, new DecelerateInterpolator());
		// Each frame applies the Scroller's current position through setScroll, which clamps it,
		// lays the pages out and checks for a page change.
		_scrollRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (_scroller.computeScrollOffset())
				{
					setScroll(getOrientation() == HORIZONTAL ? _scroller.getCurrX() : _scroller.getCurrY());
					postOnAnimation(this);
				}
			}
		};

		// Any change or invalidation of the adapter rebuilds all the pages.
		_dataSetObserver = new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				populate();
			}

			@Override
			public void onInvalidated()
			{
				populate();
			}
		};
	}

	/* *************************************** */
	/* **************** DATA ***************** */
	/* *************************************** */

	/**
	 * Sets the adapter and builds one page per item. The current page is kept when it still
	 * exists.
	 */
	public void setAdapter(Adapter adapter)
	{
		// The previous adapter is unregistered first so its changes stop rebuilding this view; a
		// null adapter leaves the view empty.
		if (_adapter != null)
		{
			_adapter.unregisterDataSetObserver(_dataSetObserver);
		}
		_adapter = adapter;
		if (_adapter != null)
		{
			_adapter.registerDataSetObserver(_dataSetObserver);
		}
		populate();
	}

	public Adapter getAdapter()
	{
		return _adapter;
	}

	/**
	 * Pages are built anew, so that every item registers itself again where it has to.
	 */
	private void populate()
	{
		// Every page is dropped and getView gets no convert view, so each page is a new view from
		// the adapter.
		removeAllViews();
		if (_adapter != null)
		{
			for (int i = 0; i < _adapter.getCount(); i++)
			{
				addView(_adapter.getView(i, null, this));
			}
		}
		// Unless a page is already waiting, the current page is queued so the next layout returns
		// to it; clampPage keeps it in range when the count shrank, e.g. current page 7 with 5
		// items gives page 4, and no items gives page 0.
		if (_pendingPage < 0)
		{
			_pendingPage = clampPage(_currentPage);
		}
		requestLayout();
	}

	/**
	 * Sets the size of one page along the orientation, in pixels.
	 */
	public void offsetForPage(int offset)
	{
		// Zero and negative sizes are ignored, which also keeps getCurrentPageWithScroll from
		// dividing by zero.
		if (offset > 0)
		{
			_pageOffset = offset;
			// The current page is queued again because its pixel start moves with the new size.
			if (_pendingPage < 0)
			{
				_pendingPage = clampPage(_currentPage);
			}
			requestLayout();
		}
	}

	@Override
	public void setGravity(int gravity)
	{
		super.setGravity(gravity);
		// Kept in a field because layoutPages places the children itself instead of leaving that
		// to LinearLayout.
		_gravity = gravity;
	}

	public View getViewByIndex(int index)
	{
		if (index >= 0 && index < getChildCount())
		{
			return getChildAt(index);
		}
		return null;
	}

	/* *************************************** */
	/* *************** SCROLL **************** */
	/* *************************************** */

	public int getCurrentPage()
	{
		return _currentPage;
	}

	/**
	 * Index of the page under the current scroll position (the nearest page start).
	 */
	public int getCurrentPageWithScroll()
	{
		// Rounds to the nearest page start: with an offset of 100, scroll 149 gives page 1 and
		// scroll 150 gives page 2.
		return clampPage(Math.round(_scroll / (float) _pageOffset));
	}

	/**
	 * Shows the page at once.
	 */
	public void scrollToPage(int page)
	{
		stopScrolling();
		_pendingPage = clampPage(page);
		// Before the first layout the view has no size, so getMaxScroll would be wrong; the page
		// then waits in _pendingPage for onLayout.
		if (getWidth() > 0 || getHeight() > 0)
		{
			setScroll(scrollForPage(_pendingPage));
			_pendingPage = -1;
		}
		else
		{
			requestLayout();
		}
	}

	/**
	 * Scrolls to the page with an animation.
	 */
	public void smoothScrollToPage(int page)
	{
		stopScrolling();
		// The page is clamped to the item range, then its scroll to getMaxScroll, so the last
		// pages that fit on screen together share one target.
		int target = scrollForPage(clampPage(page));
		if (getOrientation() == HORIZONTAL)
		{
			// Only the axis along the orientation moves; the other coordinate stays 0 from start
			// to end.
			_scroller.startScroll(_scroll, 0, target - _scroll, 0, SCROLL_DURATION);
		}
		else
		{
			_scroller.startScroll(0, _scroll, 0, target - _scroll, SCROLL_DURATION);
		}
		postOnAnimation(_scrollRunnable);
	}

	protected void stopScrolling()
	{
		if (!_scroller.isFinished())
		{
			_scroller.abortAnimation();
		}
		// Removing the runnable keeps an already posted frame from moving the pages after the
		// abort.
		removeCallbacks(_scrollRunnable);
	}

	/**
	 * Moves the pages by the given distance along the orientation.
	 * 
	 * @return <code>true</code> if the pages moved
	 */
	protected boolean scrollByDistance(float distance)
	{
		int previous = _scroll;
		// The distance is rounded to whole pixels; the result is false at either end of the range,
		// where setScroll clamps the new value back to the old one.
		setScroll(Math.round(_scroll + distance));
		return previous != _scroll;
	}

	protected int getScrollPosition()
	{
		return _scroll;
	}

	protected int getPageOffset()
	{
		return _pageOffset;
	}

	protected int getMaxScroll()
	{
		int count = getChildCount();
		// Length of all pages less the visible length, never negative: 5 pages of 100 in a
		// 320-pixel view give 180.
		return Math.max(0, count * _pageOffset - getMainSize());
	}

	protected int scrollForPage(int page)
	{
		// Page start, clamped so the last pages stop at the view's end: with the numbers above,
		// page 4 gives min(400, 180) = 180.
		return Math.max(0, Math.min(page * _pageOffset, getMaxScroll()));
	}

	private int clampPage(int page)
	{
		// With an adapter the item count is used, which equals the child count once populate has
		// run.
		int count = _adapter != null ? _adapter.getCount() : getChildCount();
		return Math.max(0, Math.min(page, count - 1));
	}

	private int getMainSize()
	{
		if (getOrientation() == HORIZONTAL)
		{
			return getWidth() - getPaddingLeft() - getPaddingRight();
		}
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void setScroll(int scroll)
	{
		// Pages are laid out again only when the clamped value changes, but the page check runs on
		// every call.
		int value = Math.max(0, Math.min(scroll, getMaxScroll()));
		if (value != _scroll)
		{
			_scroll = value;
			layoutPages();
		}
		checkPageChanged();
	}

	private void checkPageChanged()
	{
		int page = getCurrentPageWithScroll();
		// No page change is reported while there are no pages.
		if (page != _currentPage && getChildCount() > 0)
		{
			int previous = _currentPage;
			_currentPage = page;
			if (_onPageChangeListener != null)
			{
				_onPageChangeListener.onPageChanged(this, previous, page);
			}
		}
	}

	/* *************************************** */
	/* *************** LAYOUT **************** */
	/* *************************************** */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		boolean horizontal = getOrientation() == HORIZONTAL;
		int mainSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
		int crossSpec = horizontal ? heightMeasureSpec : widthMeasureSpec;
		int mainPadding = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		int crossPadding = horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();

		int maxCross = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			int mainMargins = horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
			int crossMargins = horizontal ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;

			// Along the orientation each child is forced to the page size less its margins,
			// whatever it asks for; across it gets the usual spec from its layout params.
			int childMainSpec = MeasureSpec.makeMeasureSpec(Math.max(0, _pageOffset - mainMargins), MeasureSpec.EXACTLY);
			int childCrossSpec = getChildMeasureSpec(crossSpec, crossPadding + crossMargins, horizontal ? lp.height : lp.width);

			if (horizontal)
			{
				child.measure(childMainSpec, childCrossSpec);
				maxCross = Math.max(maxCross, child.getMeasuredHeight() + crossMargins);
			}
			else
			{
				child.measure(childCrossSpec, childMainSpec);
				maxCross = Math.max(maxCross, child.getMeasuredWidth() + crossMargins);
			}
		}

		// The wanted length is every page end to end plus padding; resolveSize fits it to the
		// parent's spec, so a view with a fixed size can hold more pages than it shows.
		int contentMain = getChildCount() * _pageOffset + mainPadding;
		int mainSize = resolveSize(contentMain, mainSpec);
		int crossSize = resolveSize(maxCross + crossPadding, crossSpec);

		if (horizontal)
		{
			setMeasuredDimension(mainSize, crossSize);
		}
		else
		{
			setMeasuredDimension(crossSize, mainSize);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// A waiting page takes the place of the old scroll; otherwise the old scroll is clamped
		// again, since the size or the page count may have changed since.
		if (_pendingPage >= 0)
		{
			_scroll = scrollForPage(_pendingPage);
			_pendingPage = -1;
		}
		else
		{
			_scroll = Math.max(0, Math.min(_scroll, getMaxScroll()));
		}

		layoutPages();

		// Listeners may change views: they are told after this layout pass.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				checkPageChanged();
			}
		});
	}

	/**
	 * Places every page at its index times the page offset, less the scroll position.
	 */
	private void layoutPages()
	{
		boolean horizontal = getOrientation() == HORIZONTAL;
		int count = getChildCount();
		int mainSize = getMainSize();
		int crossSize = horizontal ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();

		// Pages shorter than the view are placed by the gravity.
		int start = 0;
		// When the pages are shorter than the view, e.g. 3 pages of 100 in 500 pixels, they start
		// at (500 - 300) / 2 = 100 when centred, at 200 for right or bottom gravity, and at 0
		// otherwise.
		int total = count * _pageOffset;
		if (total < mainSize)
		{
			int mainGravity = horizontal ? (_gravity & Gravity.HORIZONTAL_GRAVITY_MASK) : (_gravity & Gravity.VERTICAL_GRAVITY_MASK);
			if (mainGravity == Gravity.CENTER_HORIZONTAL || mainGravity == Gravity.CENTER_VERTICAL)
			{
				start = (mainSize - total) / 2;
			}
			else if (mainGravity == Gravity.RIGHT || mainGravity == Gravity.BOTTOM)
			{
				start = mainSize - total;
			}
		}

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Page i starts i page sizes after the start, less the scroll: with an offset of 100
			// and a scroll of 150, page 1 sits at -50, partly off screen, and page 2 at 50.
			int mainPos = start + i * _pageOffset - _scroll;

			if (horizontal)
			{
				int left = getPaddingLeft() + mainPos + lp.leftMargin;
				int top = getPaddingTop() + lp.topMargin;
				// Across the orientation a page sits after its margin, or centred in the free
				// space when the gravity asks for centring, which leaves the margins out.
				if ((_gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL)
				{
					top = getPaddingTop() + (crossSize - h) / 2;
				}
				child.layout(left, top, left + w, top + h);
			}
			else
			{
				int top = getPaddingTop() + mainPos + lp.topMargin;
				int left = getPaddingLeft() + lp.leftMargin;
				if ((_gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL)
				{
					left = getPaddingLeft() + (crossSize - w) / 2;
				}
				child.layout(left, top, left + w, top + h);
			}
		}
		// A redraw is asked for because the children were moved directly.
		invalidate();
	}

	/* *************************************** */
	/* ************** LISTENERS ************** */
	/* *************************************** */

	public void setOnPageChangeListener(OnPagedViewChangeListener listener)
	{
		_onPageChangeListener = listener;
	}

	public void setOnPagedItemClickListener(OnPagedItemClickListener listener)
	{
		_onPagedItemClickListener = listener;
	}

	protected void performStartTracking()
	{
		if (_onPageChangeListener != null)
		{
			_onPageChangeListener.onStartTracking(this);
		}
	}

	protected void performStopTracking()
	{
		if (_onPageChangeListener != null)
		{
			_onPageChangeListener.onStopTracking(this);
		}
	}

	/**
	 * Tells the click listener which page lies under the point, given in this view's coordinates.
	 * 
	 * @return <code>true</code> if a page was clicked
	 */
	protected boolean performItemClick(int x, int y)
	{
		// Hits are tested against the children's current bounds, which already include the scroll
		// because layoutPages moves them; the first page holding the point wins, and nothing is
		// reported without a listener.
		if (_onPagedItemClickListener != null)
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
				{
					_onPagedItemClickListener.onPagedItemClick(child, i);
					return true;
				}
			}
		}
		return false;
	}
}
