/*
 * Shows one stack-bar article as a horizontal row: a vertical paged view of page thumbnails that
 * takes the remaining width, next to a column of indicator dots. The pager is fed by an adapter
 * over a page list that updateModel clears and refills from the article model, then re-syncs
 * scroll position and dots. Page changes are written back into the model's current thumbnail
 * index, so a later updateModel restores the same page. Clicks on a page item are sent to the
 * controller given by setStackBarController, with the article and page indices read from that
 * item's model.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PagedArticleItem extends LinearLayout implements AFIGenItem<StackBarArticleModel>, PagedView.OnPagedViewChangeListener, PagedView.OnPagedItemClickListener {
    /**
     * Static, so the value set by setStackBarController replaces the 250 default for every
     * instance built afterwards.
     */
    private static int PAGER_OFFSET = 250;

    private StackBar _controller;
    private StackBarArticleModel _model;

    private PagedViewEventWell _pager;
    private List<StackBarPageModel> _dataPages;
    private AFGenAdapter<StackBarPageModel> _adapterPages;
    private PageIndicator _pagerIndicator;

    public PagedArticleItem(Context context) {
        super(context);

        buildUI();
    }

    protected void buildUI() {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);

        // Build PagerView
        _dataPages = new ArrayList<StackBarPageModel>();
        // updateModel refills this same list and then calls notifyDataSetChanged, so the adapter
        // is never swapped.
        _adapterPages = new AFGenAdapter<StackBarPageModel>(getContext(), _dataPages, PagedPageItem.class);
        _pager = new PagedViewEventWell(getContext());
        LinearLayout.LayoutParams paramsPager = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        paramsPager.weight = 1;
        _pager.setLayoutParams(paramsPager);
        _pager.setOrientation(1);
        _pager.offsetForPage(PAGER_OFFSET);
        _pager.setAdapter(_adapterPages);
        _pager.setOnPageChangeListener(this);
        _pager.setOnPagedItemClickListener(this);
        // The pager is handed to the shared StackBar.EventWell, which dispatches gestures to it.
        StackBar.EventWell.addViewToReceiveEvents(_pager);

        // Pager Indicator
        _pagerIndicator = new PageIndicator(getContext());
        LinearLayout.LayoutParams paramsPagerIndicator = new LinearLayout.LayoutParams(40, LayoutParams.WRAP_CONTENT);
        paramsPagerIndicator.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        _pagerIndicator.setLayoutParams(paramsPagerIndicator);
        _pagerIndicator.setActiveDot(0);
        // The page list is still empty here, so the count is only set correctly in updateModel.
        _pagerIndicator.setDotCount(_adapterPages.getCount());
        _pagerIndicator.setOrientation(LinearLayout.VERTICAL);
        _pagerIndicator.setGravity(Gravity.TOP);
        _pagerIndicator.setDotDrawable(getContext().getResources().getDrawable(R.drawable.afdpreader_paged_indicator));

        container.addView(_pager);
        container.addView(_pagerIndicator);
    }

    public void setStackBarController(StackBar controller) {
        _controller = controller;
        // The page step is the article height plus the page gap, e.g. 300 + 20 gives 320; the
        // adapter is set again after offsetForPage so the pager picks up the new step.
        PAGER_OFFSET = _controller.getStackBarDescription().getArticleHeight() + _controller.getStackBarDescription().getPageGap();
        _pager.offsetForPage(PAGER_OFFSET);
        _pager.setAdapter(_adapterPages);
    }

    public void setPosition(int index) {
        _pager.scrollToPage(index);
    }

    @Override
    public void updateModel(StackBarArticleModel model) {
        _model = model;

        ((LinearLayout.LayoutParams) getLayoutParams()).leftMargin = (int) (_model.getGap() / 2f);
        ((LinearLayout.LayoutParams) getLayoutParams()).rightMargin = (int) (_model.getGap() / 2f);

        _dataPages.clear();
        _dataPages.addAll(_model.getPagesModel());

        _adapterPages.notifyDataSetChanged();

        _pager.scrollToPage(_model.getCurrentIndexThumbnail());

        int padding = (int) (_model.getGap() / 2f);
        _pagerIndicator.setPadding(0, padding, 0, 0);
        _pagerIndicator.setActiveDot(_model.getCurrentIndexThumbnail());
        _pagerIndicator.setDotCount(_adapterPages.getCount());

        // On affiche le pagerIndicator que si il y plus qu'une page
        if (_adapterPages.getCount() > 1) {
            _pagerIndicator.setVisibility(View.VISIBLE);
        }
        else {
            _pagerIndicator.setVisibility(View.INVISIBLE);
        }

        requestLayout();
    }

    /**
     * Rebuilds from the current model, so updateModel must have run at least once before.
     */
    public void invalidateModel() {
        updateModel(_model);
    }

    public StackBarArticleModel getModel() {
        return _model;
    }

    public PagedViewEventWell getPager() {
        return _pager;
    }

    @Override
    public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
        _pagerIndicator.setActiveDot(newPage);
        _model.setCurrentIndexThumbnail(newPage);
    }

    @Override
    public void onStartTracking(PagedView pagedView) {
        // Shows the page under the current scroll as soon as the user starts dragging, before
        // onPageChanged fires.
        _pagerIndicator.setActiveDot(pagedView.getCurrentPageWithScroll());
    }

    @Override
    public void onStopTracking(PagedView pagedView) {

    }

    @Override
    public void onPagedItemClick(View view, int position) {
        // The adapter builds PagedPageItem views, which is what this cast relies on.
        final StackBarPageModel pageModel = ((PagedPageItem) view).getModel();
        _controller.performOnClick(view, pageModel.getArticleIndex(), pageModel.getPageIndex());
    }
}
