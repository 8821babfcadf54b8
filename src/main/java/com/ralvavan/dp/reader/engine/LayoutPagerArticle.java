/*
 * Shows one article of the current document, choosing between two children that buildUI creates up
 * front: a nested Pager fed by a PagerAdapterPage when the article's best layout has more than one
 * page, or a single LayoutPagerPage showing page 0 otherwise. updateModel makes that choice,
 * records it in _isMultiplePages and swaps the visible child by removing all views and adding one
 * back. Every lifecycle, load and query method then forwards to whichever child is active, so
 * updateModel must run before them. The hosting Context must be a ReaderActivity, since it is cast
 * to one when the pager is built and when listeners are attached.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderConstants;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.widget.pager.PagerAdapterPage;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Implements both the adapter item contract for an Article and ILayoutPager, so it can sit as one
 * cell inside an outer pager.
 */
public class LayoutPagerArticle extends FrameLayout implements AFIGenItem<Article>, ILayoutPager {
    private Article _model;
    private int _pagerIndex;
    private AVEDocument _document;
    private boolean _isMultiplePages = false;
    /**
     * Set on every multi-page updateModel and cleared by the first load, so the ReaderActivity is
     * registered as the inner pager's listener once per model.
     */
    private boolean _isFirstMultiplePagesLoad = true;
    private Pager _pagerForPages;
    private PagerAdapterPage _readerAdapter;
    private LayoutPagerPage _layoutPagerPage;
    /**
     * Stores the direction from the last preload; in multi-page mode only RIGHT changes behaviour,
     * by forcing the inner pager to snap toward its end.
     */
    private ReaderUtils.SnapDirection _snapDirection = ReaderUtils.SnapDirection.LEFT;
    private int _savedPageInPagerBeginUnload = 0;

    /**
     * Read only when the document's paging mode is 1, where it decides whether a multi-page
     * article opens on its first or its last page.
     */
    private boolean _navigationPositionForward = true;

    public LayoutPagerArticle(Context context) {
        super(context);
        buildUI();
    }

    public void buildUI() {
        // Both children are built once here and kept, so switching an article between single and
        // multi-page modes reuses them instead of allocating new views.
        _layoutPagerPage = new LayoutPagerPage(getContext());
        _layoutPagerPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        _layoutPagerPage.setBackgroundColor(ReaderConstants.READER_BACKGROUND_COLOR);

        AVEDocument document = AVEDocumentController.getDocumentController().getCurrentDocument();
        AVEDocument.NavigationModeType navigationMode = document.getArticleNavigation();
        // Disabling swipe overrides the article navigation setting, giving the inner pager NONE
        // navigation whatever the document asks for.
        if (!document.isSwipeEnabled()) {
            navigationMode = AVEDocument.NavigationModeType.NONE;
        }
        _pagerForPages = new Pager(getContext(), (ReaderActivity) getContext(), navigationMode);
        // Only paging mode 0 gets the elastic effect; updateModel also gives mode 0 orientation 1
        // and non-inverted reading.
        if (document.getPagingMode() == 0) {
            _pagerForPages.addEffect(EffectDecorator.EffectType.ELLASTIC);
        }
        _pagerForPages.setPagerType(Pager.PagerType.PagerPages);

        _pagerForPages.setForceClearEventWell(true);
        _pagerForPages.setBackgroundColor(ReaderConstants.READER_BACKGROUND_COLOR);
        // Spacing between page views is 12 converted through Pixels.convertPixelsToDips for the
        // current screen.
        _pagerForPages.setMarginViews(Pixels.convertPixelsToDips(getContext(), 12));
        _pagerForPages.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    }

    @Override
    public int getPagerIndex() {
        return _pagerIndex;
    }

    @Override
    public void setPagerIndex(int pagerIndex) {
        _pagerIndex = pagerIndex;
    }

    /**
     * Has effect only on the next updateModel and only in paging mode 1, so it must be called
     * before updateModel; for example, with false and 5 pages the article opens at index 4.
     */
    public void updateModelNavigationPosition(boolean forward) {
        _navigationPositionForward = forward;
    }

    @Override
    public void updateModel(Article model) {
        _model = model;
        removeAllViews();
        // Compute selected page
        _document = AVEDocumentController.getDocumentController().getCurrentDocument();
        LayoutDescription bestLayout = _document.getBestLayout((Activity) getContext());
        // More than one page selects the inner pager; the else branch reads page 0, so the layout
        // is expected to hold at least one page.
        if (_model.getLayout(bestLayout).getPages().size() > 1) {
            _isMultiplePages = true;
            int indexArticle = _document.getArticles().indexOf(_model);
            if (_document.getPagingMode() == 0) {
                _pagerForPages.setOrientation(1);
                _pagerForPages.setInversedReading(false);
            } else {
                _pagerForPages.setOrientation(0);

                _pagerForPages.showScrollBars(false);

                // In right-to-left documents the horizontal pager reads inverted and snaps toward
                // its end.
                if (!_document.isRightToLeftMode()) {
                    _pagerForPages.setInversedReading(false);
                } else {
                    _pagerForPages.setInversedReading(true);
                    _pagerForPages.setForceSnapEndDirection(true);
                }
            }

            // The ReaderActivity listener is detached here and re-added by the first load, so
            // rebinding a model never registers it twice.
            _pagerForPages.removeListener((ReaderActivity) getContext());
            _isFirstMultiplePagesLoad = true;
            _readerAdapter = new PagerAdapterPage((ReaderActivity) getContext(), _document, indexArticle);
            _pagerForPages.setAdapter(_readerAdapter, false);

            _pagerForPages.unload();

            // Start page: in paging modes other than 1 it is the persisted index for this article
            // when sessions are saved and persistence exists, else 0; in mode 1 it is 0 going
            // forward or the last page going backward.
            int pageIndex = 0;
            if (_document.getPagingMode() != 1) {
                if (_document.isArticleSessionSaved()) {
                    ReaderPersistance persist = ReaderPersistance.getInstance();
                    if (persist != null) {
                        pageIndex = persist.getPageIndexForArticle(indexArticle);
                    }
                }
            } else {
                if (_navigationPositionForward) {
                    pageIndex = 0;
                } else {
                    pageIndex = _model.getLayout(bestLayout).getPages().size() - 1;
                }
            }
            // The pager's own screen-switch listener is detached around setCurrentScreen so this
            // jump is not handled as a screen switch, then restored.
            _pagerForPages.removeOnScreenSwitchListener(_pagerForPages);
            _pagerForPages.setCurrentScreen(pageIndex);
            _pagerForPages.addOnScreenSwitchListener(_pagerForPages);
            _pagerForPages.prepareReuseCell(pageIndex);
            addView(_pagerForPages);
        } else {
            _isMultiplePages = false;
            // The single page comes from the best layout for this activity, the same rule the
            // multi-page branch uses to count pages.
            _layoutPagerPage.updateModel(_model.getLayout(bestLayout).getPages().get(0));
            addView(_layoutPagerPage);
            Log.d("LayoutPagerArticle", "addView(_layoutPagerPage)");

        }
    }

    @Override
    public ComponentStateType getComponentStateType() {
        ComponentStateType componentStateType;
        if (_isMultiplePages) {
            // Multi-page state is that of the page currently shown by the inner pager.
            componentStateType = _pagerForPages.getCurrentLayoutPager().getComponentStateType();
        } else {
            componentStateType = _layoutPagerPage.getComponentStateType();
        }
        return componentStateType;
    }

    @Override
    public void refresh() {
        // Rebuilds the adapter for the current document while keeping the page index the inner
        // pager was on, then removes and re-adds the pager so the view tree picks up the new
        // content.
        if (_isMultiplePages) {
            _document = AVEDocumentController.getDocumentController().getCurrentDocument();
            int indexArticle = _document.getArticles().indexOf(_model);
            int indexPage = _pagerForPages.getCurrentPage();
            _readerAdapter = new PagerAdapterPage((ReaderActivity) getContext(), _document, indexArticle);
            _pagerForPages.setAdapter(_readerAdapter, false);
            _pagerForPages.removeOnScreenSwitchListener(_pagerForPages);
            _pagerForPages.setCurrentScreen(indexPage);
            _pagerForPages.addOnScreenSwitchListener(_pagerForPages);
            _pagerForPages.unload();
            _pagerForPages.prepareReuseCell(indexPage);
            removeView(_pagerForPages);
            addView(_pagerForPages);
        } else {
            // The best layout is resolved again rather than reused, so a different layout choice
            // for the activity yields its own first page.
            LayoutDescription bestLayout = AVEDocumentController.getDocumentController().getCurrentDocument().getBestLayout((Activity) getContext());
            _layoutPagerPage.updateModel(_model.getLayout(bestLayout).getPages().get(0));
            _layoutPagerPage.reinitBounds();
        }
    }

    @Override
    public void onStart() {
        if (!_isMultiplePages) {
            _layoutPagerPage.onStart();
        } else {
            _pagerForPages.onStart();
        }
    }

    @Override
    public void onPause() {
        if (!_isMultiplePages) {
            _layoutPagerPage.onPause();
        } else {
            _pagerForPages.onPause();
        }
    }

    @Override
    public void onResume() {
        if (!_isMultiplePages) {
            _layoutPagerPage.onResume();
        } else {
            _pagerForPages.onResume();
        }
    }

    @Override
    public LayoutContainer getLayoutContainer() {
        LayoutContainer result = null;

        if (_isMultiplePages) {
            // Unlike the other multi-page delegations, a missing current page yields null here
            // instead of a call on it.
            if (_pagerForPages.getCurrentLayoutPager() != null) {
                result = _pagerForPages.getCurrentLayoutPager().getLayoutContainer();
            }
        } else {
            result = _layoutPagerPage.getLayoutContainer();
        }

        return result;
    }

    @Override
    public Pager getPager() {
        // Callers get a pager only in multi-page mode; null means the article is a single page.
        return _isMultiplePages ? _pagerForPages : null;
    }

    @Override
    public void preload(ReaderUtils.SnapDirection snapDirection) {
        _snapDirection = snapDirection;

        if (!_isMultiplePages) {
            _layoutPagerPage.preload(snapDirection);
        } else {
            // A snap from the right makes the inner pager land on its end, matching an approach
            // from the following article.
            if (_snapDirection.equals(ReaderUtils.SnapDirection.RIGHT)) {
                _pagerForPages.setForceSnapEndDirection(true);
            }

            _pagerForPages.preload(0);
        }

    }

    @Override
    public void load() {
        if (!_isMultiplePages) {
            _layoutPagerPage.load();
        } else {
            _pagerForPages.load();

            // The listener is added only after the first load following updateModel, pairing with
            // its removal there.
            if (_isFirstMultiplePagesLoad) {
                _isFirstMultiplePagesLoad = false;
                _pagerForPages.addListener((ReaderActivity) getContext());
            }
        }
    }

    @Override
    public void onPageTransitionStart() {
        if (!_isMultiplePages) {
            _layoutPagerPage.onPageTransitionStart();
        } else {
            _pagerForPages.onPageTransitionStart();
        }
    }

    @Override
    public void unload(ReaderUtils.SnapDirection snapDirection) {
        if (!_isMultiplePages) {
            _layoutPagerPage.unload(snapDirection);
        } else {
            // Records the inner pager's current page before its cells are unloaded.
            _savedPageInPagerBeginUnload = _pagerForPages.getCurrentPage();
            _pagerForPages.unload(0);
            // Without a saved session the inner pager is prepared at its first index, so the
            // article reopens from the start instead of where it was left.
            if (!_document.isArticleSessionSaved()) {
                _pagerForPages.prepareReuseCellForFirstIndex();
            }
        }
    }

    @Override
    public void destroy() {
        if (!_isMultiplePages) {
            _layoutPagerPage.destroy();
        } else {
            _savedPageInPagerBeginUnload = _pagerForPages.getCurrentPage();
            // Destroys the inner pager's cells at -1, 0 and 1, then resets it to the first index
            // whether or not sessions are saved.
            _pagerForPages.destroy(-1);
            _pagerForPages.destroy(0);
            _pagerForPages.destroy(1);
            _pagerForPages.prepareReuseCellForFirstIndex();
        }
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener listenerLayoutPagerImpl) {
        if (!_isMultiplePages) {
            _layoutPagerPage.setLayoutPagerLoadListener(listenerLayoutPagerImpl);
        } else {
            // In multi-page mode the listener goes only to the page shown at this moment, not to
            // pages the inner pager shows later.
            _pagerForPages.getCurrentLayoutPager().setLayoutPagerLoadListener(listenerLayoutPagerImpl);
        }
    }
}
