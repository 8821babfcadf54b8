/*
 * Hosts two views of the same issue list and cross-fades between them: a grid of issue cells at
 * child 0 and a swiping page view at child 1. Both adapters share the list passed in and the same
 * action listener, so a refresh must notify both adapters. When the user swipes to a page, its
 * position is saved in SettingsManager and the whole view is refreshed. The next refresh reads
 * that saved position back to move the pager there. The grid is shown first, and showId toggles
 * between the two children.
 */
package com.ralvavan.dp.template.kiosk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.template.kiosk.dal.SettingsManager;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridAdapter;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridCellView;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridSizeManager;
import com.ralvavan.dp.template.kiosk.ui.pageview.IssuePageCellView;
import com.ralvavan.dp.template.kiosk.ui.pageview.IssuePagerAdapter;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.ralvavan.utils.Pixels;
import com.ruizimag.ruizi2013.R;

import java.util.List;

public class ListIssueViewSwitcher extends ViewSwitcher implements ViewPager.OnPageChangeListener {

    /**
     * Public display-mode ids passed to showId. They are not child indices; children are addressed
     * by GRID_CHILD_INDEX and PAGER_CHILD_INDEX.
     */
    public static final int DISPLAY_MODE_GRID = 20;
    public static final int DISPLAY_MODE_PAGE = 21;

    private static final int GRID_CHILD_INDEX = 0;

    private static final int PAGER_CHILD_INDEX = 1;

    /**
     * Starts as grid mode to match the child shown at the end of the constructor. showId relies on
     * this matching to decide whether a switch is needed.
     */
    private int currentDisplayID = DISPLAY_MODE_GRID;

    private GridView _gridView;

    private IssueGridAdapter<Issue> _gridAdapter;

    private ViewPager _pagerView;

    private IssuePagerAdapter<Issue> _pagerAdapter;

    private List<Issue> _issuesList;

    public ListIssueViewSwitcher(Context context, List<Issue> issuesList,
            IssueView.IssueActionListener listener) {
        super(context);

        _issuesList = issuesList;

        _gridAdapter = new IssueGridAdapter<Issue>(context, _issuesList, IssueGridCellView.class);
        _gridAdapter.setListener(listener);

        _gridView = new GridView(context);
        _gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _gridView.setBackgroundColor(Color.TRANSPARENT);
        _gridView.setFastScrollEnabled(true);
        _gridView.setCacheColorHint(Color.TRANSPARENT);
        _gridView.setSelector(android.R.color.transparent);
        // Fading is on only when the resource string reads "true" in any letter case; any other
        // value turns it off.
        _gridView.setScrollbarFadingEnabled(context.getResources()
                .getString(R.string.afdptek_public_scrollbars_fading_enable).equalsIgnoreCase("true"));
        _gridView.setColumnWidth(IssueGridSizeManager.getInstance(getContext())
                .getItemWidth());
        _gridView.setNumColumns(GridView.AUTO_FIT);
        _gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        _gridView.setGravity(Gravity.CENTER);
        _gridView.setLongClickable(true);
        _gridView.setAdapter(_gridAdapter);
        int paddinH = Pixels.convertDipsToPixels(getContext(), 4);
        _gridView.setPadding(paddinH, 0, paddinH, 0);

        _pagerAdapter = new IssuePagerAdapter<Issue>(context, issuesList, IssuePageCellView.class);
        _pagerAdapter.setListener(listener);

        _pagerView = new ViewPager(context);
        _pagerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _pagerView.setBackgroundColor(Color.TRANSPARENT);

        // Keeps two pages alive on each side of the current one. The negative page margin below
        // makes neighbouring pages visible, so they must already be laid out.
        _pagerView.setOffscreenPageLimit(2);

        _pagerView.setAdapter(_pagerAdapter);
        _pagerView.setOnPageChangeListener(this);

        // Negative page margin lets neighbouring pages overlap the current one
        int sideMargins = IssuePageCellView.computePageMargin(context, context.getResources().getConfiguration().orientation);
        _pagerView.setPageMargin(-sideMargins);
        // Reserves space at the top as tall as an action tab item, the same top padding
        // IssueGridAdapter gives each grid cell.
        _pagerView.setPadding(0, KioskActionTab.ITEM_HEIGHT, 0, 0);

        // The order of these adds fixes the child indices that showNext alternates between.
        addView(_gridView, GRID_CHILD_INDEX);
        addView(_pagerView, PAGER_CHILD_INDEX);
        setDisplayedChild(GRID_CHILD_INDEX);

        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the overlap from the new orientation, because the margin set in the
        // constructor was computed for the old one.
        int sideMargins = IssuePageCellView.computePageMargin(getContext(), newConfig.orientation);
        _pagerView.setPageMargin(-sideMargins);
        // Forces the pager to re-layout its pages with the new margin
        _pagerView.beginFakeDrag();
        _pagerView.endFakeDrag();
    }

    /**
     * An index of -1 means "keep the pager's current page". Both adapters are refreshed. Then the
     * pager jumps to the position saved in SettingsManager if that position is valid and differs
     * from the current one. Example: saved 3, 5 pages, current 0 → jumps to 3. A saved 5 with 5
     * pages is ignored.
     */
    public void notifyDataSetChange(int index) {
        int currentIndex = index;
        
        if (currentIndex == -1) {
            currentIndex = _pagerView.getCurrentItem();
        }
		_pagerAdapter.notifyDataSetChanged();
		_pagerAdapter.onPageSelected(currentIndex);

		_gridAdapter.notifyDataSetChanged();

		int lastPos = SettingsManager.getInstance(getContext()).getLastCoverFlowPosition();
		if ((lastPos >= 0 && lastPos < _pagerAdapter.getCount())
				&& (lastPos != _pagerView.getCurrentItem()))
			_pagerView.setCurrentItem(lastPos);
    }

    /**
     * With exactly two children, showNext alternates between grid and pager. Any id different from
     * the current one therefore flips the view, and repeating the current id does nothing.
     */
    public void showId(int displayId) {
        if (displayId != currentDisplayID) {
            currentDisplayID = displayId;
            showNext();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Saves the position before refreshing. The saved position then equals the current item, so
     * the restore step in notifyDataSetChange does not jump again.
     */
    @Override
    public void onPageSelected(int position) {
        SettingsManager.getInstance(getContext()).setLastCoverFlowPosition(position);
        
        notifyDataSetChange(position);
    }

}
