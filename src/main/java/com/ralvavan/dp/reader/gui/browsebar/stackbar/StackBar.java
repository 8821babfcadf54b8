package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator.IndicatorModel;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator.PagedArticleIndicator;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bar that grows and shrinks by animating its own layout height; the three animation flags plus
 * _isCollapsed track which target it is in or heading to.
 */
public class StackBar extends FrameLayout implements AnimationMultiple.AnimationMultipleListener, PagedView.OnPagedViewChangeListener, View.OnClickListener
{
	public interface OnClickStackBarListener
	{
		/**
		 * Called when the user clicks on a page thumbnail.
		 * 
		 * @param view
		 * @param articleIndex
		 * @param pageIndex
		 */
		void onPagedItemClick(View view, int articleIndex, int pageIndex);
	}

	/**
	 * PagerView that contains all widgets.<br>
	 * Each widget are {@link PagedArticleItem} that contains thumbnails.
	 */
	private PagedViewEventWell _pager;
	/**
	 * Used to display article title in a indicator view at the bottom.<br>
	 * This indicator view is resized when user scroll on the list.
	 */
	private PagedArticleIndicator _pagerIndicator;
	/**
	 * Adapter used for fill the {@link PagedView}.<br>
	 */
	private PagedGenAdapter<StackBarArticleModel> _adapterArticles;
	/**
	 * Animation responsible for normal expanded view of thumbnail bar.<br>
	 */
	private AnimationMultiple _animIn;
	/**
	 * Animation responsible of collapse animation.<br>
	 */
	private AnimationMultiple _animOut;
	/**
	 * Animation responsible of FullScreen expanded view of thumbnail bar.</br>
	 */
	private AnimationMultiple _animFullScreenIn;

	private StackBarDescription _stackBarDescription;
	private List<StackBarArticleModel> _dataArticles;
	private OnClickStackBarListener _onClickStackBarListener;
	/**
	 * Set only when the matching animation ends, so during an animation both the expanded and the
	 * collapsed flag can be false.
	 */
	private boolean _isExpanded;
	private boolean _isFullScreenExpanded;
	/**
	 * Remembers that the bar was full screen when it was collapsed, so the next expand() returns
	 * to full screen instead of normal height.
	 */
	private boolean _isFullScreenExpandedBackup;
	private boolean _isCollapsed;

	/**
	 * Static, so every StackBar built replaces the one shared overlay; each construction rebinds
	 * it to the newest pager.
	 */
	public static EventWellLayout EventWell;

	private final static int ANIMATION_TIME = 350;

	public StackBar(Context context)
	{
		super(context);

		// Animations must exist before buildUI, since expand and collapse read their running
		// state.
		buildAnimations();
		buildUI();
	}

	/**
	 * Build the UI
	 */
	protected void buildUI()
	{
		_isExpanded = false;
		_isFullScreenExpanded = false;
		_isFullScreenExpandedBackup = false;
		_isCollapsed = true;

		setBackgroundColor(Color.BLACK);

		_dataArticles = new ArrayList<StackBarArticleModel>();

		// Init adapters
		_adapterArticles = new PagedGenAdapter<StackBarArticleModel>(getContext(), _dataArticles, PagedArticleItem.class, this);

		// Init indicator
		_pagerIndicator = new PagedArticleIndicator(getContext(), this);
		FrameLayout.LayoutParams paramsArticleIndicator = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		_pagerIndicator.setLayoutParams(paramsArticleIndicator);

		// Init pager view list for articles
		_pager = new PagedViewEventWell(getContext());
		_pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_pager.setOnPageChangeListener(this);
		_pager.setAdapter(_adapterArticles);
		_pager.setGravity(Gravity.CENTER);
		_pager.setOrientation(LinearLayout.HORIZONTAL);

		// Init overlay that forwards events to the pager.
		EventWell = new EventWellLayout(getContext());
		EventWell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		EventWell.addViewToReceiveEvents(_pager);

		// Add all to view
		addView(_pager);
		// Added after the pager so it draws above it and receives touches first, forwarding them
		// to the registered pager.
		addView(EventWell);
		addView(_pagerIndicator);
	}

	/**
	 * Build the animation: {@link AnimationMultiple}
	 */
	protected void buildAnimations()
	{
		_animIn = new AnimationMultiple();
		_animIn.addAnimationMultipleListener(this);

		_animOut = new AnimationMultiple();
		_animOut.addAnimationMultipleListener(this);

		_animFullScreenIn = new AnimationMultiple();
		_animFullScreenIn.addAnimationMultipleListener(this);
	}

	public void setStackBarDescription(LayoutDescription layoutDesc, List<Article> articles, boolean showOnlyFirstPageFromArticle)
	{
		StackBarDescription stackBarDescription = (StackBarDescription) layoutDesc.getBrowseBar();
		// Compared by reference: a description equal in content but a new object still rebuilds
		// all the data.
		if (_stackBarDescription == null || _stackBarDescription != stackBarDescription)
		{
			_stackBarDescription = stackBarDescription;

			// Update offset of scroller
			_pager.offsetForPage(_stackBarDescription.getArticleWidth() + _stackBarDescription.getArticleGap() + 40);

			// Fill data
			List<StackBarArticleModel> dataStackBar = new ArrayList<StackBarArticleModel>();
			int indexA = 0;
			Iterator<Article> itArticles = articles.iterator();
			while (itArticles.hasNext())
			{
				Article article = itArticles.next();

				StackBarArticleModel articleModel = new StackBarArticleModel();
				List<StackBarPageModel> pagesModel = new ArrayList<StackBarPageModel>();
				int indexP = 0;
				Iterator<Page> itPage = article.getLayoutByDescription(layoutDesc).getPages().iterator();
				while (itPage.hasNext())
				{
					Page page = itPage.next();
					// With showOnlyFirstPageFromArticle each article keeps only its page 0, but
					// indexP still counts every page so stored indexes match the real layout.
					if (!showOnlyFirstPageFromArticle || indexP == 0)
					{
						StackBarPageModel pageModel = new StackBarPageModel();
						pageModel.setThumbnailPath(AVEDocumentController.getDocumentController().getDocumentPath() + "/" + SpreadHelper.splitString(page.getPreview()).get(0));
						pageModel.setArticleIndex(indexA);
						pageModel.setPageIndex(indexP);
						pageModel.setGap(_stackBarDescription.getPageGap());

						pagesModel.add(pageModel);
					}

					indexP++;
				}

				articleModel.setPagesModel(pagesModel);
				articleModel.setArticleTitle(article.getTitle());
				articleModel.setGap(_stackBarDescription.getArticleGap());

				dataStackBar.add(articleModel);

				indexA++;
			}
			setData(dataStackBar);
		}
	}

	public StackBarDescription getStackBarDescription()
	{
		return _stackBarDescription;
	}

	private void setData(List<StackBarArticleModel> dataArticles)
	{
		// Resets the overlay's targets to only the pager, dropping any views registered for the
		// previous data.
		EventWell.clearViewsToReceiveEvents();
		EventWell.addViewToReceiveEvents(_pager);
		
		// The list is cleared and refilled in place because the adapter holds this same list
		// instance.
		_dataArticles.clear();
		_dataArticles.addAll(dataArticles);
		_adapterArticles.notifyDataSetChanged();
	}

	protected void runAnimationIn(int finalHeight)
	{
		if (_animIn.isAnimationRunning())
		{
			_animIn.stopAnimation();
		}
		// Both animated values run from the current height to the target; only values[0] is used
		// to drive the height.
		_animIn.startAnimation(getHeight(), finalHeight, getHeight(), finalHeight, ANIMATION_TIME);
	}

	protected void runAnimationFullScreenIn(int finalHeight)
	{
		if (_animFullScreenIn.isAnimationRunning())
		{
			_animFullScreenIn.stopAnimation();
		}
		_animFullScreenIn.startAnimation(getHeight(), finalHeight, getHeight(), finalHeight, ANIMATION_TIME);
	}

	protected void runAnimationOut(int currentHeight)
	{
		if (_animOut.isAnimationRunning())
		{
			_animOut.stopAnimation();
		}
		// Collapse always animates down to a height of 0.
		_animOut.startAnimation(currentHeight, 0, currentHeight, 0, ANIMATION_TIME);
	}

	public void setTopMargin(int height)
	{
		setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
	}

	public void setPosition(int indexArticle, int indexPage)
	{
		// Scroll to article selected
		_pager.scrollToPage(indexArticle);

		// Select the pager page.
		View v = _pager.getViewByIndex(indexArticle);
		if (v != null)
		{
			if (v instanceof PagedArticleItem)
			{
				((PagedArticleItem) v).setPosition(indexPage);
			}
		}
	}

	/* *************************************** */
	/* ************ TOGGLE THUMBNAIL *********** */
	/* *************************************** */
	/**
	 * Return the state of stackBar.</br><b>true</b> stackBar is Expanded and fullScreen.
	 * 
	 * @return boolean
	 */
	public boolean isFullScreenExpanded()
	{
		return _isFullScreenExpanded;
	}

	/**
	 * Return the state of stackBar.</br><b>true</b> stackBar is Expanded or fullScreen.
	 * 
	 * @return boolean
	 */
	public boolean isExpanded()
	{
		return (_isExpanded || _isFullScreenExpanded);
	}

	/**
	 * Return the state of stackBar.</br><b>true</b> stackBar is Collapsed.
	 * 
	 * @return boolean
	 */
	public boolean isCollapsed()
	{
		return _isCollapsed;
	}

	/**
	 * Toggle the display of bar<br>
	 * The bar is the expandable or collapsable component that contains all thumbnails.<br>
	 * This method expand or collapse the bar.
	 */
	public void toggleDisplay()
	{
		// Checked before _isCollapsed, so mid-animation states where no flag is set make this do
		// nothing.
		if (_isExpanded || _isFullScreenExpanded)
		{
			collapse();
		}
		else if (_isCollapsed)
		{
			expand();
		}
	}

	/**
	 * Toggle the FullScreenDisplay of bar.</br>
	 * The bar is the expandable or collapsable component that contains all thumbnails.<br>
	 * This method expand to FullScreen the bar, then expand back to normal.<br>
	 * If the bar is closed, no action.
	 */
	public void toggleFullScreenDisplay()
	{
		// Does nothing while collapsed or while an animation is still running, since neither flag
		// is set then.
		if (_isExpanded)
			expandToFullScreen();
		else if (_isFullScreenExpanded)
			expand();
	}

	/**
	 * Expand bar
	 */
	public void expand()
	{
		// A pending full-screen restore takes priority and bypasses the layout and animation
		// checks below.
		if(_isFullScreenExpandedBackup)
		{
			_isFullScreenExpandedBackup = false;
			expandToFullScreen();
		}
		else if (getLayoutParams() != null && (_isCollapsed || _isFullScreenExpanded) && (_animIn == null || !_animIn.isAnimationRunning()))
		{
			_isCollapsed = false;
			_isFullScreenExpanded = false;

			_pagerIndicator.displayButtonSize(true);

			// Target height is top padding plus article height plus indicator height plus page
			// gap, e.g. 10 + 200 + 40 + 8 = 258.
			runAnimationIn(getPaddingTop() + _stackBarDescription.getArticleHeight() + _pagerIndicator.getHeightFixed() + _stackBarDescription.getPageGap());
		}
	}

	/**
	 * Expand bar on FullScreen mode
	 */
	public void expandToFullScreen()
	{
		if (getLayoutParams() != null && (_isCollapsed || _isExpanded) && (_animFullScreenIn == null || !_animFullScreenIn.isAnimationRunning()))
		{
			_isExpanded = false;
			_isCollapsed = false;

			_pagerIndicator.displayButtonSize(false);

			Rect visibleFrame = new Rect();
			// Requires the context to be an Activity; any other context throws ClassCastException
			// here.
			Window window = ((Activity) getContext()).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

			// Animates to one pixel past the bottom of the visible window frame.
			runAnimationFullScreenIn(visibleFrame.bottom + 1);
		}
	}

	/**
	 * Collapse bar
	 */
	public void collapse()
	{
		if (getLayoutParams() != null && (_isExpanded || _isFullScreenExpanded) && (_animOut == null || !_animOut.isAnimationRunning()))
		{
			// Saved before the flags are cleared so expand() can later return to full screen.
			if (_isFullScreenExpanded)
				_isFullScreenExpandedBackup = true;
			_isExpanded = false;
			_isFullScreenExpanded = false;

			// Starts from the current layout height, so a collapse interrupting an expand shrinks
			// from wherever the bar is.
			runAnimationOut(getLayoutParams().height);
		}
	}

	public void invalidateChildModel()
	{
		for(int i = 0; i < _pager.getChildCount(); i++)
		{
			// Assumes every pager child is a PagedArticleItem; any other child throws
			// ClassCastException.
			PagedArticleItem articleItem = (PagedArticleItem) _pager.getChildAt(i);
			
			articleItem.invalidateModel();
		}
	}

	private void updateHeight(int height)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		// Changes the layout params in place; requestLayout is what makes the new height take
		// effect.
		params.height = height;
		requestLayout();
	}

	/* *************************************** */
	/* ******************* INDICATOR ********* */
	/* *************************************** */
	protected void updateIndicator()
	{
		List<IndicatorModel> dataIndicator = new ArrayList<IndicatorModel>();
		int idx = 0;
		while (idx < _pager.getChildCount())
		{
			PagedArticleItem item = (PagedArticleItem) _pager.getChildAt(idx);
			// Indicator x is the item left plus its inner pager left plus item left padding, e.g.
			// 100 + 12 + 4 = 116.
			int x = item.getLeft() + item.getPager().getLeft();
			x += item.getPaddingLeft();
			
			int width = item.getPager().getWidth();

			IndicatorModel model = new IndicatorModel();
			model.setArticleTitle(item.getModel().getArticleTitle());
			model.setX(x);
			model.setWidth(width);
			model.setArticleModel(item.getModel());

			dataIndicator.add(model);

			idx++;
		}
		_pagerIndicator.update(dataIndicator);
	}

	/* *************************************** */
	/* ************** LISTENER ************* */
	/* *************************************** */
	public void setOnClickStackBarListener(OnClickStackBarListener listener)
	{
		_onClickStackBarListener = listener;
	}

	/**
	 * Retrieves the OnClickStackBarListener set on the bar.
	 * 
	 * @return The {@link OnClickStackBarListener} attached to this bar.
	 */
	public final OnClickStackBarListener getOnClickStackBarListener()
	{
		return _onClickStackBarListener;
	}

	/**
	 * Notifies the {@link OnClickStackBarListener}, on the UI thread, that a page was clicked.
	 * 
	 * @param view
	 *            View clicked
	 * @param articleIndex
	 *            Index of article where the clicked page is located on
	 * @param pageIndex
	 *            Index of the clicked page in its article
	 */
	protected void performOnClick(final View view, final int articleIndex, final int pageIndex)
	{
		if (_onClickStackBarListener != null)
		{

			// Posted so the listener runs after the current touch handling finishes, on the UI
			// thread.
			post(new Runnable()
			{

				@Override
				public void run()
				{
					_onClickStackBarListener.onPagedItemClick(view, articleIndex, pageIndex);
				}
			});

		}
	}

	/* *************************************** */
	/* ************* INTERFACE ************* */
	/* *************************************** */

	@Override
	public void onPageChanged(PagedView pagedView, int previousPage, int newPage)
	{
		updateIndicator();
	}

	@Override
	public void onStartTracking(PagedView pagedView)
	{
	}

	@Override
	public void onStopTracking(PagedView pagedView)
	{
	}

	@Override
	public void onClick(View v)
	{
		// Article headers carry their model as tag; the article index is read from the first page,
		// so an article with no pages throws here.
		if (v.getTag() instanceof StackBarArticleModel)
		{
			// Scroll to the article of the clicked header
			_pager.smoothScrollToPage(((StackBarArticleModel) v.getTag()).getPagesModel().get(0).getArticleIndex());
		}
		else if (v.getTag().equals("ActionFullScreenExpand"))
		{
			toggleFullScreenDisplay();
		}
	}

	/**
	 * Implementation of {@link AnimationMultiple.AnimationMultipleListener}.
	 */
	@Override
	public void onAnimationMultipleStarted(Object sender)
	{
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values)
	{
		// values[0] is the animated height in pixels, truncated to int.
		updateHeight((int) values[0]);
	}

	@Override
	public void onAnimationMultipleEnded(Object sender)
	{
		// Only the finished animation's state flag is set; the others were cleared when the move
		// started.
		if (sender == _animIn)
		{
			_isExpanded = true;
		}
		else if (sender == _animOut)
		{
			_isCollapsed = true;
		}
		else if (sender == _animFullScreenIn)
		{
			_isFullScreenExpanded = true;
		}

		// Child positions change with height, so the indicator is recomputed after every
		// animation.
		updateIndicator();
	}

}
