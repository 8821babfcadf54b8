/*
 * Hosts one child per adapter item in a PagerLayout, but keeps real ILayoutPager cells only for
 * the current index and its two neighbours; every other item is a blank placeholder view. The
 * pager registers itself for its own screen-switch callbacks, rebuilds the cell window through
 * prepareReuseCell, and moves each live cell through preload, load and unload according to its
 * ComponentStateType and a direction from getSnapDirection. In SWIPE, TAB, TAB_OVERLAY and NONE
 * modes the target cell is loaded first and onLayoutLoaded starts the snap; in other modes cells
 * are rebuilt after the switch ends. It also positions a scroll-bar drawable, notifies scroll and
 * page listeners, and toggles the shared EventWellLayout and the activity's orientation lock.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.Callback;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ILayoutPager.ComponentStateType;
import com.ralvavan.dp.reader.engine.ILayoutPager.LayoutPagerLoadListener;
import com.ralvavan.dp.reader.engine.ReaderUtils.SnapDirection;
import com.ralvavan.dp.reader.model.AVEDocument.NavigationModeType;
import com.ralvavan.dp.reader.navigation.ReadingMotionNavigator;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.PagerLayout.OnScreenSwitchListener;
import com.ralvavan.dp.reader.widget.pager.PagerLayout.OnScrollListener;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator.EffectType;
import com.ralvavan.dp.reader.widget.pager.eventwell.EllasticEffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWellFactory;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.List;

public class Pager extends PagerLayout implements OnScreenSwitchListener,
		OnScrollListener, LayoutPagerLoadListener {

	/**
	 * Scratch list for prepareReuseCell: cells leaving the window are collected here first, so
	 * _visibleViews is not changed while it is being iterated.
	 */
	protected List<View> _deletedViewsRecycle;
	/**
	 * Destroyed cells, passed back to the adapter as the convertView argument of getView.
	 */
	protected List<View> _reusableViews;
	/**
	 * Live cells. Each one is cast to ILayoutPager and looked up by getPagerIndex, not by child
	 * position.
	 */
	protected List<View> _visibleViews;

	/**
	 * Set by calculateSnapDirection; getSnapDirection uses it for the centre cell.
	 */
	protected SnapDirection _lastSnapDirection;
	protected List<OnPagerScrollListener> _scrollListeners;

	protected List<OnPagerChangeListener> _pageChangelisteners;

	/**
	 * May be null; the direct calls on it are guarded by null checks.
	 */
	private ReaderActivity _controllerReaderActivity;

	/**
	 * When false, the post-switch path in onScreenSwitched preloads cells but skips load().
	 */
	private boolean _enableLoadCalled;

	public enum PagerType {

		PagerPages, PagerArticle, Default

	}

	public final static int HORIZONTAL = 0;

	public final static int VERTICAL = 1;

	/**
	 * Centre index of the cell window. It is -1 until a cell is prepared, and it changes only in
	 * setAdapter, setNoSnapDirection and prepareReuseCell.
	 */
	protected int _lastIndex;

	protected BaseAdapter _adapter;

	/**
	 * initScrollBars turns this off when there is at most one page, and only showScrollBars(true)
	 * turns it back on.
	 */
	protected boolean _showScrollBars;
	private ScrollBarDrawable _scrollBarDrawable;
	private Callback _scrollbarCallback;
	/**
	 * Single-use flag: the next getSnapDirection call clears it, whatever its shiftIndex.
	 */
	protected boolean _forceSnapEndDirection;

	private PagerType _pagerType;

	protected PagerLayoutEventWell _pagerLayoutEventWell;

	protected Handler _safeHandler = SafeHandler.getInstance().createHandler();

	/**
	 * Target screen whose cell is being loaded before the animation; -1 when no such load is
	 * pending.
	 */
	private int nextScreenIndex = -1;
	/**
	 * When true, each screen switch clears the EventWellLayout receivers before the new cells
	 * load.
	 */
	private boolean forceClearEventWell = false;
	/**
	 * Calls onStart on the centre cell. It is posted 375 ms after a switch or refresh settles.
	 */
	private Runnable startRunnable = new Runnable() {

		@Override
		public void run() {
			onStart();
		}
	};

	public Pager(Context context, ReaderActivity controller, NavigationModeType pageChangeMode) {
		super(context);
		_enableLoadCalled = true;

		_controllerReaderActivity = controller;
		_visibleViews = new ArrayList<View>();
		_reusableViews = new ArrayList<View>();
		_deletedViewsRecycle = new ArrayList<View>();
		_pageChangelisteners = new ArrayList<OnPagerChangeListener>();
		_scrollListeners = new ArrayList<Pager.OnPagerScrollListener>();
		_lastIndex = -1;
		_lastSnapDirection = ReaderUtils.SnapDirection.NONE;
		_pagerType = PagerType.Default;
		_showScrollBars = true;

		// Runs after every list and default is set, so the event well and scroll bar are built on
		// a complete object.
		buildUI(pageChangeMode);
	}

	public void buildUI(NavigationModeType pageChangeMode) {
		setFadingEdgeLength(0);
		addOnScreenSwitchListener(this);
		setOnScrollListener(this);

		_pagerLayoutEventWell = PagerLayoutEventWellFactory
				.getPagerlayoutEventWell(this, pageChangeMode);

		// Only invalidation is acted on, so any change to the scroll-bar drawable redraws the
		// pager; scheduling requests are ignored.
		_scrollbarCallback = new Callback() {

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
			}

			@Override
			public void invalidateDrawable(Drawable who) {
				invalidate();
			}
		};

		_scrollBarDrawable = new ScrollBarDrawable(getContext(), false);
		_scrollBarDrawable.shownAtStart(true);
		_scrollBarDrawable.setCallback(_scrollbarCallback);
	}

	public void setSwitchPageEventType(NavigationModeType pageChangeMode) {

		// The old event-well layout is taken out of the view tree, and the registration with
		// EventWellLayout is swapped, before the new layout is added at index 0 behind the page
		// cells. A well whose layout is the pager itself adds nothing.
		removeView(_pagerLayoutEventWell.getNewLayout());
		PagerLayoutEventWell pagerLayoutEventWellNew = PagerLayoutEventWellFactory
				.getPagerlayoutEventWell(this, pageChangeMode);
		EventWellLayout.getInstance(getContext()).replaceViewToReceiveEvents(
				_pagerLayoutEventWell, pagerLayoutEventWellNew);
		_pagerLayoutEventWell = pagerLayoutEventWellNew;
		if (_pagerLayoutEventWell.getNewLayout() != this) {
			addView(_pagerLayoutEventWell.getNewLayout(), 0,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Wraps the current well in a decorator. Calling this twice stacks two wrappers, while
	 * removeEffect unwraps one layer per call.
	 */
	public void addEffect(EffectType effectType) {
		if (effectType == EffectType.ELLASTIC) {
			_pagerLayoutEventWell = new EllasticEffectDecorator(
					_pagerLayoutEventWell);
		}
		if (effectType == EffectType.ELLASTICONCE) {
			_pagerLayoutEventWell = new EllasticEffectDecorator(
					_pagerLayoutEventWell, true);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The scroll bar is sized here because its size depends on the final width and height.
		initScrollBars();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setPagerType(PagerType pagerType) {
		_pagerType = pagerType;
	}

	public PagerType getPagerType() {
		return _pagerType;
	}

	public BaseAdapter getAdapter() {
		return _adapter;
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		// The scroll-bar axis follows the paging axis.
		_scrollBarDrawable.setVertical(orientation == VERTICAL);
		_scrollBarDrawable.shownAtStart(true);
	}

	public void showScrollBars(boolean show) {
		_showScrollBars = show;
	}

	public boolean scrollBarsShown() {
		return _showScrollBars;
	}

	/**
	 * The thumb length is the view extent divided by the page count, rounded to the nearest pixel.
	 * For example, a width of 1000 with 3 pages gives 333.33 + 0.5, truncated to 333. The method
	 * returns early before the first layout or before an adapter is set.
	 */
	private void initScrollBars() {
		if (getWidth() == 0)
			return;
		if (_adapter == null)
			return;

		if (getPageCount() <= 1)
			_showScrollBars = false;

		if (_showScrollBars) {
			_scrollBarDrawable.setMaxRight(getWidth());
			_scrollBarDrawable.setMaxBottom(getHeight());

			float size = 0;
			if (_orientation == VERTICAL) {
				size = (getHeight() * 1.0f) / getPageCount();
			} else
				size = (getWidth() * 1.0f) / getPageCount();

			_scrollBarDrawable.setSize((int) (0.5f + size));
			_scrollBarDrawable.setCurrentValue(0, true);
		}
	}

	public void updateScrollBar() {
		// Uses _lastIndex, so before any cell is prepared the position passed on is -1.
		updateScrollBar(_lastIndex);
	}

	public void updateScrollBar(int position) {
		if (_showScrollBars) {
			if (!_scrollBarDrawable.isSizeReady()) {
				initScrollBars();
			}
			// The bar value works out to position / (pageCount - 1), a fraction from 0 to 1; for
			// example, 5 pages at position 2 gives 0.5.
			float ratio = 1.0f
					/ ((getPageCount() - 1) * _scrollBarDrawable
							.getRequestedSize());
			_scrollBarDrawable.setCurrentValue(_scrollBarDrawable
					.getRequestedSize() * position * ratio, true);
		}
	}

	@Override
	public void onScroll(int initialX, int initialY, int h, int v, int oldh,
			int oldv) {
		int length = 0;
		float ratio = 0;
		// The value is the scroll offset over the full travel, (childCount - 1) page steps of
		// extent plus margin. For example, horizontal, width 1000, margin 0, 5 children and h =
		// 2000 gives 0.5, the same scale that updateScrollBar uses.
		if (_orientation == VERTICAL) {
			length = getMeasuredHeight() + getMarginViews();
			ratio = (v * 1.0f) / ((getChildCount() - 1) * (length));
		} else {
			length = getMeasuredWidth() + getMarginViews();
			ratio = (h * 1.0f) / ((getChildCount() - 1) * (length));

		}

		if (_showScrollBars) {
			_scrollBarDrawable.setCurrentValue(ratio, true);
		}

		// This locks the same list that addScrollListener and removeScrollListener lock.
		synchronized (_scrollListeners) {
			for (OnPagerScrollListener l : _scrollListeners) {
				l.onPagerScroll(this, initialX, initialY, h, v, oldh, oldv,
						length);
			}
		}
	}

	public void setForceSnapEndDirection(boolean forceSnapLeftDirection) {
		this._forceSnapEndDirection = forceSnapLeftDirection;
	}

	/**
	 * Needs an adapter to be set first.
	 */
	public int getPageCount() {
		return _adapter.getCount();
	}

	public int getCurrentPage() {
		return _lastIndex;
	}

	public NavigationModeType getSwitchPageEventType() {
		return _pagerLayoutEventWell.getSwitchPageEventType();
	}

	public void setActionOnDoubleClick(Runnable r) {
		_pagerLayoutEventWell.setActionOnDoubleClick(r);

	}

	/**
	 * Replaces all children with blank placeholders, one per item, so that child position i
	 * matches adapter position i; prepareReuseCell and replaceViewAt rely on this.
	 */
	public void setAdapter(BaseAdapter adapter, boolean autoLoad) {
		_adapter = adapter;
		_lastIndex = -1;

		_visibleViews.clear();
		_reusableViews.clear();

		removeAllViews();

		int numberOfCells = adapter.getCount();
		for (int i = 0; i < numberOfCells; ++i) {
			View cell = new View(getContext());
			addView(cell, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}

		if (autoLoad) {
			// Posted rather than run inline. It replays a switch to screen 0, begin then end, so
			// the first cells are built and loaded by the normal switch path.
			_safeHandler.post(new Runnable() {

				@Override
				public void run() {
					onScreenBeginSwitching(Pager.this, 0);
					onScreenSwitched(Pager.this, 0);
				}
			});

		}
	}

	/**
	 * Replays the switch callbacks for the current index. In load-before-animation modes this
	 * rebuilds and loads the window around _lastIndex. In other modes onScreenBeginSwitching only
	 * clears nextScreenIndex, and onScreenSwitched sees an unchanged index, so only the scroll
	 * bar, listeners and onStart run.
	 */
	public void refresh() {
		onScreenBeginSwitching(this, _lastIndex);
		onScreenSwitched(this, _lastIndex);
	}

	/**
	 * Runs unload, refresh, preload and load over the three-cell window in that order, then
	 * schedules onStart. The centre cell uses LEFT directly here rather than a direction from
	 * getSnapDirection.
	 */
	public void refreshCells() {

		unload(-1);
		unloadView(getLayoutPager(_lastIndex), SnapDirection.LEFT);
		unload(1);

		refreshView(getLayoutPager(_lastIndex - 1));
		refreshView(getLayoutPager(_lastIndex));
		refreshView(getLayoutPager(_lastIndex + 1));

		preload(-1);
		preloadView(getLayoutPager(_lastIndex), SnapDirection.LEFT);
		preload(1);

		setOnLoadingListenerFromCurrentLayoutContainerToController();

		load();

		// Removing the pending runnable before posting keeps a single delayed onStart in flight.
		_safeHandler.removeCallbacks(startRunnable);
		_safeHandler.postDelayed(startRunnable, 375L);

		performIsAtArticle(_lastIndex);
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public List<OnPagerScrollListener> getScrollListener() {
		return _scrollListeners;
	}

	public void addScrollListener(OnPagerScrollListener scrollListener) {
		synchronized (_scrollListeners) {
			// Duplicates are ignored, so a listener is called once per scroll.
			if (!_scrollListeners.contains(scrollListener))
				_scrollListeners.add(scrollListener);
		}
	}

	public void removeScrollListener(OnPagerScrollListener scrollListener) {
		synchronized (_scrollListeners) {
			if (_scrollListeners.contains(scrollListener))
				_scrollListeners.remove(scrollListener);
		}
	}

	public void clearScrollListeners() {
		synchronized (_scrollListeners) {
			_scrollListeners.clear();
		}
	}

	public void addListener(OnPagerChangeListener listener) {
		synchronized (_pageChangelisteners) {
			if (!_pageChangelisteners.contains(listener))
				_pageChangelisteners.add(listener);
		}
	}

	public void removeListener(OnPagerChangeListener listener) {
		synchronized (_pageChangelisteners) {
			// addListener prevents duplicates, so one remove detaches the listener fully.
			_pageChangelisteners.remove(listener);
		}
	}

	public void goToArticle(int indexArticle, long duration) {
		// A positive duration animates the move; zero or a negative duration jumps directly.
		if (duration > 0) {
			snapToScreen(indexArticle, duration);
		} else
			setCurrentScreen(indexArticle);
	}

	public void goToArticle(int indexArticle, boolean snapOrSet) {
		if (snapOrSet) {
			snapToScreen(indexArticle);
		} else
			setCurrentScreen(indexArticle);
	}

	/**
	 * Assumes the current article cell is live and has an inner pager.
	 */
	public void goToPageInCurrentArticle(int indexPage, boolean snapOrSet) {
		int articleIndex = getCurrentScreen();

		PagerLayout pager = getLayoutPager(articleIndex).getPager();
		if (snapOrSet) {
			pager.performScreenBeginSwitching(indexPage);
		} else
			pager.setCurrentScreen(indexPage);
	}

	public void goToPageInArticle(int articleIndex, int pageIndex) {
		// The controller is detached from page-change listeners during the rebuild and re-added
		// before performIsAtArticle, so it receives a single notification at the end.
		boolean isActivityListener = _pageChangelisteners
				.contains(_controllerReaderActivity);
		if (isActivityListener) {
			removeListener(_controllerReaderActivity);
		}

		if (forceClearEventWell) {
			EventWellLayout.getInstance(getContext()).clearViewToReceiveEvents();
		}

		// The switch listener is removed around setCurrentScreen so that onScreenBeginSwitching
		// and onScreenSwitched do not run for this jump; the cells are rebuilt directly below
		// instead.
		removeOnScreenSwitchListener(this);
		setCurrentScreen(articleIndex);
		addOnScreenSwitchListener(this);

		// _lastIndex still holds the old article here, so this unloads the old window before every
		// cell is destroyed and the window is rebuilt around articleIndex.
		unload();
		destroyAllCells();
		prepareReuseCell(articleIndex);

		final ILayoutPager layoutPager = getLayoutPager(articleIndex);
		if (layoutPager != null) {
			if (layoutPager.getPager() != null) {
				Pager pager = getLayoutPager(articleIndex).getPager();
				// The same suppressed jump is applied to the inner pager, but only its window is
				// rebuilt; its cells are not destroyed first.
				pager.removeOnScreenSwitchListener(pager);
				pager.setCurrentScreen(pageIndex);
				pager.addOnScreenSwitchListener(pager);

				pager.unload();
				pager.prepareReuseCell(pageIndex);

				preload();

				if (_controllerReaderActivity != null) {
					getLayoutPager(articleIndex).getLayoutContainer().addOnLoadingListener(_controllerReaderActivity);
					getLayoutPager(articleIndex).getPager().addListener(_controllerReaderActivity);
					if (isActivityListener) {
						addListener(_controllerReaderActivity);
					}
				}
				load();
			} else {
				preload();
				if (_controllerReaderActivity != null) {
					setOnLoadingListenerFromCurrentLayoutContainerToController();
					if (isActivityListener) {
						addListener(_controllerReaderActivity);
					}
				}
				load();
			}

			performIsAtArticle(_lastIndex);

			// This post does not remove an earlier pending start first.
			_safeHandler.postDelayed(startRunnable,
					375L);
		}
		EventWellLayout.getInstance(getContext()).activate();
	}

	/**
	 * Destroys cells without unloading them, so the caller unloads first. Every live cell goes to
	 * the reuse pool and is replaced by a placeholder.
	 */
	private void destroyAllCells() {
		for (View cell : _visibleViews) {
			final ILayoutPager layoutPager = (ILayoutPager) cell;
			layoutPager.destroy();
			_reusableViews.add(cell);
			replaceCellByEmptyCell(cell);
		}
		_visibleViews.clear();
	}

	/**
	 * Does the same listener-suppressed jump to index 0 as goToPageInArticle, but only rebuilds
	 * cells; nothing is preloaded or loaded.
	 */
	public void prepareReuseCellForFirstIndex() {

		removeOnScreenSwitchListener(this);
		setCurrentScreen(0);
		addOnScreenSwitchListener(this);

		prepareReuseCell(0);
	}

	public int getNextScreenIndex() {
		return nextScreenIndex;
	}

	public void setForceClearEventWell(boolean forceClearEventWell) {
		this.forceClearEventWell = forceClearEventWell;
	}

	/**
	 * Orientation is locked and events are disabled while switching; onScreenSwitched undoes both.
	 * In load-before-animation modes, the first call for a new screen records it, rebuilds the
	 * window around it and loads it, and onLayoutLoaded then starts the snap. For example, moving
	 * from 2 to 3 builds the window 2..4, loads 3, and snaps once 3 reports loaded.
	 */
	@Override
	public void onScreenBeginSwitching(PagerLayout sender, int screen) {
		if (_controllerReaderActivity != null) {
			_controllerReaderActivity.lockCurrentOrientation();
			EventWellLayout.getInstance(getContext()).desactivate();
		}

		// nextScreenIndex is still -1 and _lastIndex is still the old screen, so the transition
		// notice goes to the cell being left.
		if (nextScreenIndex == -1) {
			onPageTransitionStart();
		}

		if (loadingBeforeAnimation()) {
			// A repeat call for the pending screen does nothing, and a call for a different screen
			// while one is pending cancels it by resetting to -1.
			if (nextScreenIndex != screen) {
				if (nextScreenIndex == -1) {
					if (forceClearEventWell) {
						EventWellLayout.getInstance(getContext()).clearViewToReceiveEvents();
					}
					nextScreenIndex = screen;
					prepareReuseCell(screen);
					final ILayoutPager pager = getLayoutPager(screen);
					if (pager != null) {
						pager.setLayoutPagerLoadListener(this);
						setOnLoadingListenerFromCurrentLayoutContainerToController();
						preload();
						load();
					}
				} else {
					nextScreenIndex = -1;
				}
			}
		} else {
			nextScreenIndex = -1;
		}
	}

	/**
	 * In load-before-animation modes the window is already centred on the target. This branch only
	 * clears the pending index and unloads the neighbours; unloadView acts on Loaded cells only,
	 * which in practice is the previous centre. In other modes a changed index triggers the full
	 * unload, rebuild, preload and load here.
	 */
	@Override
	public void onScreenSwitched(PagerLayout sender, final int screen) {
		if (loadingBeforeAnimation()) {
			nextScreenIndex = -1;
			unload(-1);
			unload(+1);
			if (_controllerReaderActivity != null) {
				_controllerReaderActivity.unlockCurrentOrientation();
			}
		} else if (_lastIndex != screen) {
			if (forceClearEventWell) {
				EventWellLayout.getInstance(getContext()).clearViewToReceiveEvents();
			}

			calculateSnapDirection(screen);

			unload();
			prepareReuseCell(screen);

			setOnLoadingListenerFromCurrentLayoutContainerToController();
			preload();
			if (_enableLoadCalled) {
				load();
			}
		}
		updateScrollBar(screen);

		// The inner pager of the new cell, if any, also refreshes its scroll bar.
		if (getLayoutPager(screen) != null) {
			if (getLayoutPager(screen).getPager() != null) {
				getLayoutPager(screen).getPager().updateScrollBar();
			}
		}

		// Events are re-enabled only while the reading-motion navigator is not running.
		if (_controllerReaderActivity != null && !ReadingMotionNavigator.getInstance().isRunning()) {
			EventWellLayout.getInstance(getContext()).activate();
		}

		_safeHandler.removeCallbacks(startRunnable);
		_safeHandler.postDelayed(startRunnable, 375L);
		performIsAtArticle(_lastIndex);
	}

	private void performIsAtArticle(int index) {
		synchronized (_pageChangelisteners) {
			for (OnPagerChangeListener listener : _pageChangelisteners) {
				listener.isAtIndex(this, index);
			}
		}
	}

	public void setNoSnapDirection() {
		_lastIndex = -1;
	}

	/**
	 * Compares against _lastIndex before it is updated. In normal reading, 2 to 3 gives LEFT, 3 to
	 * 2 gives RIGHT, and an equal index or the first load from -1 gives LEFT. Inversed reading
	 * swaps these results.
	 */
	private void calculateSnapDirection(int index) {
		if (!_inversedReading) {
			
			_lastSnapDirection = SnapDirection.LEFT;
			if (_lastIndex > index){
				_lastSnapDirection = SnapDirection.RIGHT;
			}
		} else {
			_lastSnapDirection = SnapDirection.RIGHT;
			if (_lastIndex > index)
				_lastSnapDirection = SnapDirection.LEFT;
		}
	}

	/**
	 * Keeps at most three live cells, at index-1, index and index+1, clamped to the adapter range.
	 * Cells outside that window are unloaded, destroyed, parked in _reusableViews and swapped for
	 * empty placeholders, and each missing cell in the window is filled from the adapter. For
	 * example, with index 0 and 5 items the window is 0..1; with index 4 it is 3..4.
	 */
	public void prepareReuseCell(final int index) {

		// Must run before _lastIndex changes, because the direction comes from the old index.
		calculateSnapDirection(index);
		_lastIndex = index;

		int firstNeededCellIndex = index - 1;
		int lastNeededCellIndex = index + 1;

		// With an empty adapter the range is 0..-1, so every live cell is removed and none is
		// created.
		firstNeededCellIndex = Math.max(firstNeededCellIndex, 0);
		lastNeededCellIndex = Math.min(lastNeededCellIndex,
				_adapter.getCount() - 1);

		_deletedViewsRecycle.clear();

		for (View cell : _visibleViews) {
			ILayoutPager cellPager = (ILayoutPager) cell;
			if (cellPager.getPagerIndex() < firstNeededCellIndex
					|| cellPager.getPagerIndex() > lastNeededCellIndex) {
				_deletedViewsRecycle.add(cell);
			}
		}

		for (View cellDeleted : _deletedViewsRecycle) {
			// Cells leaving the window are unloaded in the direction of the move that caused the
			// rebuild.
			unloadView((ILayoutPager) cellDeleted, _lastSnapDirection);
			((ILayoutPager) cellDeleted).destroy();
			_reusableViews.add(cellDeleted);
			_visibleViews.remove(cellDeleted);
			replaceCellByEmptyCell(cellDeleted);
		}

		for (int i = firstNeededCellIndex; i <= lastNeededCellIndex; i++) {
			if (cellIsEmpty(i)) {
				View reuseView = null;
				if (_reusableViews.size() != 0) {
					// The first pooled cell is reused; with an empty pool the adapter gets null
					// and creates a new view.
					reuseView = _reusableViews.get(0);
					_reusableViews.remove(reuseView);
				}

				View view = _adapter.getView(i, reuseView, this);

				// A null view leaves the placeholder in place. Non-null views must implement
				// ILayoutPager.
				if (view != null) {
					ILayoutPager viewPager = (ILayoutPager) view;
					viewPager.setPagerIndex(i);

					_visibleViews.add(view);
					// Places the view at child position i; this relies on one child per adapter
					// item.
					replaceViewAt(i, view);
				}
			}
		}
	}

	public void replaceViewAt(int index, View child) {
		removeViewAt(index);
		addView(child, index);
	}

	public void replaceCellByEmptyCell(View child) {

		// The placeholder takes the same child position, so the positions of later cells do not
		// shift.
		int index = indexOfChild(child);
		View cell = new View(getContext());
		cell.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		replaceViewAt(index, cell);
	}

	public void onStart() {
		// Forwards to the centre cell only, and only when that cell is Loaded.
		onStartView(getLayoutPager(_lastIndex));
	}

	public void onPause() {
		onPauseView(getLayoutPager(_lastIndex));
	}

	public void onResume() {
		onResumeView(getLayoutPager(_lastIndex));
	}

	public void preload() {
		preload(-1);
		preload(0);
		preload(+1);
	}

	public void preload(int shiftIndex) {
		// Negative shifts preload the previous neighbour, positive shifts the next one, and 0 the
		// centre cell.
		preloadView(getLayoutPager(_lastIndex + shiftIndex),
				getSnapDirection(true, shiftIndex));
	}

	public void load() {
		loadView(getLayoutPager(_lastIndex));
	}

	public void onPageTransitionStart() {
		onPageTransitionStartView(getLayoutPager(_lastIndex));
	}

	public void unload() {
		unload(-1);
		unload(0);
		unload(+1);
	}

	public void unload(int shiftIndex) {
		// For the centre cell, the controller's loading listener is detached before the unload,
		// the reverse of setOnLoadingListenerFromCurrentLayoutContainerToController.
		if (shiftIndex == 0) {
			removeOnLoadingListenerFromCurrentLayoutContainer();
		}
		unloadView(getLayoutPager(_lastIndex + shiftIndex),
				getSnapDirection(false, shiftIndex));
	}

	public void removeOnLoadingListenerFromCurrentLayoutContainer() {
		if (_controllerReaderActivity != null) {
			ILayoutPager lp = getLayoutPager(_lastIndex);
			if (lp != null) {
				if (lp.getLayoutContainer() != null) {
					lp.getLayoutContainer().removeOnLoadingListener(_controllerReaderActivity);
				}
			}
		}

	}

	public void setOnLoadingListenerFromCurrentLayoutContainerToController() {
		if (_controllerReaderActivity != null) {
			ILayoutPager lp = getLayoutPager(_lastIndex);
			if (lp != null) {
				if (lp.getLayoutContainer() != null) {
					getLayoutPager(_lastIndex).getLayoutContainer().addOnLoadingListener(_controllerReaderActivity);

				}
			}
		}

	}

	public void destroy(int shiftIndex) {
		destroyView(getLayoutPager(_lastIndex + shiftIndex));
	}

	/**
	 * Neighbours get fixed directions from the axis and the reading direction, and the centre gets
	 * _lastSnapDirection. In normal reading, unloading reverses the centre direction. For example,
	 * horizontal after moving 2 to 3 (LEFT): preloading the centre gives LEFT, unloading it gives
	 * RIGHT, shift -1 gives RIGHT and shift +1 gives LEFT. In inversed reading only RIGHT
	 * (horizontal) or BOTTOM (vertical) is reversed on unload; other values pass through.
	 */
	public SnapDirection getSnapDirection(boolean preload, int shiftIndex) {
		SnapDirection snap = SnapDirection.RIGHT;

		SnapDirection negSnap = SnapDirection.RIGHT;
		SnapDirection posSnap = SnapDirection.RIGHT;
		SnapDirection centralSnap = SnapDirection.RIGHT;

		if (!_inversedReading) {
			if (_orientation == HORIZONTAL) {
				negSnap = SnapDirection.RIGHT;
				posSnap = SnapDirection.LEFT;
				// The forced flag is consumed here even when the caller asked about a neighbour.
				if (_forceSnapEndDirection) {
					centralSnap = SnapDirection.RIGHT;
					_forceSnapEndDirection = false;

				} else {
					centralSnap = _lastSnapDirection;
					if (!preload) {
						if (_lastSnapDirection == SnapDirection.LEFT) {
							centralSnap = SnapDirection.RIGHT;
						} else if (_lastSnapDirection == SnapDirection.RIGHT) {
							centralSnap = SnapDirection.LEFT;
						}
					}
				}

			} else {
				negSnap = SnapDirection.BOTTOM;
				posSnap = SnapDirection.TOP;
				if (_forceSnapEndDirection) {
					centralSnap = SnapDirection.BOTTOM;
					_forceSnapEndDirection = false;

				} else {
					centralSnap = _lastSnapDirection;
					if (!preload) {
						if (_lastSnapDirection == SnapDirection.TOP) {
							centralSnap = SnapDirection.BOTTOM;
						} else if (_lastSnapDirection == SnapDirection.BOTTOM) {
							centralSnap = SnapDirection.TOP;
						}
					}
				}
			}

		} else {
			if (_orientation == HORIZONTAL) {
				negSnap = SnapDirection.LEFT;
				posSnap = SnapDirection.RIGHT;
				if (_forceSnapEndDirection) {
					centralSnap = SnapDirection.RIGHT;
					_forceSnapEndDirection = false;
				} else {
					centralSnap = _lastSnapDirection;
					if (!preload) {
						if (_lastSnapDirection == SnapDirection.RIGHT) {
							centralSnap = SnapDirection.LEFT;
						}
					}
				}

			} else {
				negSnap = SnapDirection.TOP;
				posSnap = SnapDirection.BOTTOM;
				if (_forceSnapEndDirection) {
					centralSnap = SnapDirection.BOTTOM;
					_forceSnapEndDirection = false;
				} else {
					centralSnap = _lastSnapDirection;
					if (!preload) {
						if (_lastSnapDirection == SnapDirection.BOTTOM) {
							centralSnap = SnapDirection.TOP;
						}
					}
				}
			}
		}
		snap = centralSnap;
		if (shiftIndex < 0)
			snap = negSnap;
		else if (shiftIndex > 0)
			snap = posSnap;

		return snap;
	}

	private boolean cellIsEmpty(int cellIndex) {
		boolean isCellEmpty = true;
		// Returns true when no live cell has this index; the loop stops at the first match, and an
		// empty list gives true.
		for (int i = 0; i < _visibleViews.size() && isCellEmpty; i++) {
			ILayoutPager cellPager = (ILayoutPager) _visibleViews.get(i);
			if (cellPager.getPagerIndex() == cellIndex)
				isCellEmpty = false;
			else {
				isCellEmpty = true;
			}
		}
		return isCellEmpty;
	}

	public ILayoutPager getLayoutPager(int index) {
		ILayoutPager lp = null;
		// Linear search by pager index. It returns null for any index outside the live window,
		// including -1 and past the end; the *View helpers accept that null.
		for (int i = 0; i < _visibleViews.size() && lp == null; i++) {
			ILayoutPager cellPager = (ILayoutPager) _visibleViews.get(i);
			if (cellPager.getPagerIndex() == index)
				lp = cellPager;
		}
		return lp;
	}

	public ILayoutPager getCurrentLayoutPager() {
		return getLayoutPager(_lastIndex);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// The scroll bar is drawn after the children, on a canvas shifted by the scroll offset, so
		// it stays fixed on screen while the content scrolls.
		canvas.save();
		int sx = getScrollX();
		int sy = getScrollY();
		canvas.translate(sx, sy);
		drawScrollBars(canvas);
		canvas.restore();
	}

	protected void drawScrollBars(Canvas c) {
		if (_showScrollBars) {
			_scrollBarDrawable.draw(c);
		}
	}

	public interface OnPagerChangeListener {

		/**
		 * Called through performIsAtArticle with _lastIndex after each switch, refresh or jump.
		 */
		void isAtIndex(Pager pagerSender, int articleIndex);

	}

	public interface OnPagerScrollListener {

		/**
		 * The length argument is one page step: the measured extent plus the view margin.
		 */
		void onPagerScroll(Pager pagerSender, int initialX, int initialY, int h, int v,
				int oldh, int oldv, int length);

	}

	// events

	@Override
	public void onLayoutLoaded(Object sender) {
		// Ends the load-before-animation phase. The load listener is cleared first so later loads
		// of that cell do not trigger another snap; the sender is ignored.
		if (nextScreenIndex != -1) {
			getLayoutPager(nextScreenIndex).setLayoutPagerLoadListener(null);
			snapToScreen(nextScreenIndex);
		}
	}

	// actions

	public void preloadView(ILayoutPager view, SnapDirection direction) {

		if (view != null) {
			// Preloads only from ModelAdded or Destroyed, so calling it on a cell already in a
			// later state does nothing.
			if (view.getComponentStateType() == ComponentStateType.ModelAdded
					|| view.getComponentStateType() == ComponentStateType.Destroyed) {
				view.preload(direction);
			}
		}
	}

	public void loadView(ILayoutPager view) {
		if (view != null) {
			// Loads only from Preloaded or Unloaded.
			if (view.getComponentStateType() == ComponentStateType.Preloaded
					|| view.getComponentStateType() == ComponentStateType.Unloaded) {
				view.load();
			}
		}
	}

	public void onPageTransitionStartView(ILayoutPager view) {
		if (view != null) {
			if (view.getComponentStateType() == ComponentStateType.Loaded) {
				view.onPageTransitionStart();
			}
		}
	}

	public void unloadView(ILayoutPager view, SnapDirection direction) {

		if (view != null) {
			// Only Loaded cells are unloaded; preloaded neighbours are left as they are.
			if (view.getComponentStateType() == ComponentStateType.Loaded) {
				view.unload(direction);
			}
		}
	}

	public void destroyView(ILayoutPager view) {
		// Unlike the other helpers, this does not check the cell's state.
		if (view != null) {
			view.destroy();
		}
	}

	public void refreshView(ILayoutPager view) {
		if (view != null) {
			view.refresh();
		}
	}

	public void onPauseView(ILayoutPager view) {
		if (view != null) {
			if (view.getComponentStateType() == ComponentStateType.Loaded) {
				view.onPause();
			}
		}
	}

	public void onResumeView(ILayoutPager view) {
		if (view != null) {
			if (view.getComponentStateType() == ComponentStateType.Loaded) {
				view.onResume();
			}
		}
	}

	public void onStartView(ILayoutPager view) {
		if (view != null) {
			if (view.getComponentStateType() == ComponentStateType.Loaded) {
				view.onStart();
			}
		}
	}

	public void enableLoadCalled(boolean enable) {
		_enableLoadCalled = enable;
	}

	public boolean isEnableLoadCalled() {
		return _enableLoadCalled;
	}

	private boolean loadingBeforeAnimation() {
		// In these modes the target cell is loaded before the animation. The check reads the
		// current well, which may be an effect decorator.
		return _pagerLayoutEventWell.getSwitchPageEventType() == NavigationModeType.SWIPE || _pagerLayoutEventWell.getSwitchPageEventType() == NavigationModeType.TAB
				|| _pagerLayoutEventWell.getSwitchPageEventType() == NavigationModeType.TAB_OVERLAY 
				|| _pagerLayoutEventWell.getSwitchPageEventType() == NavigationModeType.NONE;
	}

	public PagerLayoutEventWell getPagerLayoutEventWell(){
		return _pagerLayoutEventWell;
	}
	
	public void removeEffect() {
		// Removes one decorator layer; a well that is not decorated is left unchanged.
		if (_pagerLayoutEventWell instanceof EffectDecorator) {
			_pagerLayoutEventWell = ((EffectDecorator) _pagerLayoutEventWell).getPagerLayoutEventWell();

		}
	}
}
