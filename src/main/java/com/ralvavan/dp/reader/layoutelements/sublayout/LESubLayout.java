/*
 * Shows a sub-layout element whose content comes from its description's pages. With more than one
 * page it hosts a swiping Pager fed by a PagerAdapterSubPage; with exactly one it hosts a single
 * SubLayoutPagerPage; with none it adds no view. load picks the main view and hides it, onStart
 * attaches the adapter or starts the single page, and the view fades back in when a layout
 * container reports its elements loaded or after a 3000 ms timeout. _currentIndexArticle is shared
 * by load, onStart, isAtIndex, goToMarker and changeContentIndex to track the shown article.
 * Gesture routing goes through an LESubLayoutEventWellListener whose receiver list is kept in step
 * with the shown page.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderConstants;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.engine.ILayoutPager;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.engine.Pager;
import com.ralvavan.dp.reader.engine.ReaderUtils;
import com.ralvavan.dp.reader.engine.SubLayoutContainer;
import com.ralvavan.dp.reader.engine.SubLayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.widget.pager.PagerAdapterSubPage;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class LESubLayout extends LayoutElement<LESubLayoutDescription> implements
        Pager.OnPagerChangeListener, LayoutContainer.OnLoadingListener {

    /**
     * Index of the page currently shown (before the start: the page to open), or -1 when none is.
     * The one-page case always sets it to 0.
     */
    private int _currentIndexArticle = -1;

    /**
     * Receives the pager's event well or the single page container's well in load, and each shown
     * pager page's container well in isAtIndex.
     */
    private LESubLayoutEventWellListener _gestureDetector;
    private Pager _pager;
    private SubLayoutPagerPage _subLayoutPagerPage;
    private PagerAdapterSubPage _pagerAdapter;
    private List<Page> _pages;

    /**
     * Runs the posted single-page load and the fade timeout; changeContentIndex's 300 ms reset
     * goes through the view's own postDelayed instead.
     */
    private Handler _handler;
    /**
     * Set by changeContentIndex and cleared 300 ms later by acceptRunningCCIAction, so index
     * changes asked within that window are dropped.
     */
    private boolean _isRunningActionCCI;

    private AlphaAnimation _fadeInAnimation;
    private AlphaAnimation _fadeOutAnimation;

    Runnable acceptRunningCCIAction = new Runnable() {

        @Override
        public void run() {
            _isRunningActionCCI = false;
        }
    };

    /**
     * Posted 3000 ms after load and re-posted on each fade out, so the main view is shown even if
     * no loading callback arrives.
     */
    private Runnable fadeOutTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            Log.w("LESublLayout", " layoutElement loading Timed Out. ");
            // Loading took too long, forcing the display
            fadeInMainView();
        }
    };

    /**
     * The pager or the single page, whichever load chose; null when the description has no pages,
     * and then the fade methods do nothing to any view.
     */
    private View _mainView = null;

    public LESubLayout(Context context) {
        super(context);
        _currentIndexArticle = -1;
        _handler = SafeHandler.getInstance().createHandler();
        buildUI();
    }

    protected void buildUI() {

        FrameLayout.LayoutParams layoutParams = null;

        setBackgroundColor(Color.TRANSPARENT);

        _subLayoutPagerPage = new SubLayoutPagerPage(getContext());
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _subLayoutPagerPage.setLayoutParams(layoutParams);
        _subLayoutPagerPage
                .setBackgroundColor(ReaderConstants.READER_BACKGROUND_COLOR);
        // Lets onFinishedLELoading fade in the single page once its elements load.
        _subLayoutPagerPage.getLayoutContainer().addOnLoadingListener(this);

        // The casts to ReaderActivity here and below require the element to be built with a
        // ReaderActivity context, or a ClassCastException is thrown.
        _pager = new Pager(getContext(), (ReaderActivity) getContext(),
                AVEDocument.NavigationModeType.SWIPE);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTICONCE);
        _pager.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _pager.setPagerType(Pager.PagerType.PagerPages);
        _pager.setVisibility(View.VISIBLE);
        _pager.setBackgroundColor(Color.TRANSPARENT);
        _pager.showScrollBars(false);
        _pager.setMarginViews(0);
        _pager.addListener(this);

        _pages = new ArrayList<Page>();
        // _pages is filled in load, but the adapter is attached to the pager only in onStart.
        _pagerAdapter = new PagerAdapterSubPage((ReaderActivity) getContext(), _pages);

        // The Event Well should be the gesture feature layer
        _gestureDetector = new LESubLayoutEventWellListener(this);
    }

    @Override
    protected void buildAnimations() {
        super.buildAnimations();

        // fillAfter keeps the final alpha after the 200 ms run, so a faded-out view stays
        // transparent until fadeInMainView restarts the fade in.
        _fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        _fadeInAnimation.setDuration(200L);
        _fadeInAnimation.setFillAfter(true);
        _fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        _fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        _fadeOutAnimation.setDuration(200L);
        _fadeOutAnimation.setFillAfter(true);
        _fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public void load() {
        boolean visible = getDPVisibility();
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // Dropping the old main view and children first keeps a repeated load from stacking views.
        _mainView = null;
        removeAllViews();

        _pages.clear();

        if (_layoutElementDescription.getPages().size() > 1) {

            _pages.addAll(_layoutElementDescription.getPages());
            _pager.setBackgroundColor(_layoutElementDescription.getBackgroundColor());
            // Orientation and reading order come from the first page only: vertical gives
            // VERTICAL, any other value HORIZONTAL, and the flipped horizontal value also sets
            // inversed reading.
            _pager.setOrientation(((LESubLayoutPageDescription) _pages.get(0)).getScrollDirection() == LESubLayoutPageDescription.SCROLL_DIRECTION_VERTICAL ? LinearLayout.VERTICAL
                    : LinearLayout.HORIZONTAL);
            _pager.setInversedReading(((LESubLayoutPageDescription) _pages.get(0)).getScrollDirection() == LESubLayoutPageDescription.SCROLL_DIRECTION_HORIZONTAL_FLIPPED);

            // false appends the pager well at the end, so page wells added later with priority are
            // asked first.
            _gestureDetector.addViewToReceiveEvents(_pager.getPagerLayoutEventWell(), false);

            _mainView = _pager;

        } else if (_layoutElementDescription.getPages().size() == 1) {

            // Fixing the index at 0 lets goToMarker for article 0 go straight to this container.
            _currentIndexArticle = 0;

            _gestureDetector.addViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer()
                    .getEventWellListener(), false);

            // The activity also receives this container's event-well catches and loading
            // callbacks, beside this element.
            _subLayoutPagerPage.getLayoutContainer().addOnCatchEventWellListener((ReaderActivity) getContext());
            _subLayoutPagerPage.getLayoutContainer().addOnLoadingListener((ReaderActivity) getContext());

            _subLayoutPagerPage.setBackgroundColor(_layoutElementDescription.getBackgroundColor());
            _subLayoutPagerPage.updateModel(_layoutElementDescription.getPages()
                    .get(0));

            // Preload runs now; load is posted to the handler so it runs in a later message with
            // the gesture detector passed in.
            _subLayoutPagerPage.preload(ReaderUtils.SnapDirection.LEFT);
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    _subLayoutPagerPage.load(_gestureDetector);
                }
            });

            _mainView = _subLayoutPagerPage;
        }

        if (_mainView != null) {
            // Hidden right after adding; fadeInMainView only acts on an INVISIBLE view, which is
            // what makes the later fade in take effect.
            addView(_mainView);
            // The main view stays hidden until its content has loaded or the timeout fires
            _mainView.setVisibility(INVISIBLE);
            _handler.postDelayed(fadeOutTimeOutRunnable, 3000L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (_layoutElementDescription.getPages().size() > 1) {
            // The adapter is attached here rather than in load. The pager then reports the shown
            // article through isAtIndex. A page asked before the start (goToMarker) is opened at once.
            _pager.setAdapter(_pagerAdapter, _currentIndexArticle == -1);
            // Example: goToMarker for article 2 before the start stores 2, so setAdapter gets
            // false and goToArticle(2, false) opens it.
            if (_currentIndexArticle != -1)
                _pager.goToArticle(_currentIndexArticle, false);

        } else if (_layoutElementDescription.getPages().size() == 1) {
            _subLayoutPagerPage.onStart();

        }
    }

    @Override
    public void preload() {
    }

    @Override
    public void cancelLoading() {
        super.cancelLoading();

        if (_layoutElementDescription.getPages().size() > 1) {
            // Tells whichever page is shown that a page transition is starting.
            _pager.getCurrentLayoutPager().onPageTransitionStart();

        } else if (_layoutElementDescription.getPages().size() == 1) {
            _subLayoutPagerPage.onPageTransitionStart();
        }

    }

    @Override
    public void destroy() {
        // Resetting to -1 makes a later isAtIndex skip removing a previous page's well.
        _currentIndexArticle = -1;

        if (_layoutElementDescription.getPages().size() > 1) {
            _gestureDetector.removeViewToReceiveEvents(_pager.getPagerLayoutEventWell());
            _pager.unload();
        }

        if (_layoutElementDescription.getPages().size() == 1) {
            _gestureDetector.removeViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer()
                    .getEventWellListener());

            _subLayoutPagerPage.unload(ReaderUtils.SnapDirection.LEFT);
            _subLayoutPagerPage.destroy();
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    public Pager getPager() {
        return _pager;
    }

    /**
     * Returns null when the description or its pages are null, when there are no pages, or when
     * the pager has no current page yet.
     */
    public SubLayoutContainer getCurrentLayoutContainer() {

        SubLayoutContainer result = null;

        if (_layoutElementDescription != null
                && _layoutElementDescription.getPages() != null) {
            if (_layoutElementDescription.getPages().size() > 1) {

                ILayoutPager layoutPager = _pager.getCurrentLayoutPager();

                if (layoutPager != null) {
                    // The cast requires pager pages to hold SubLayoutContainer instances.
                    result = ((SubLayoutContainer) _pager.getCurrentLayoutPager()
                            .getLayoutContainer());
                }

            } else if (_layoutElementDescription.getPages().size() == 1) {
                result = (SubLayoutContainer) _subLayoutPagerPage.getLayoutContainer();
            }
        }

        return result;

    }

    @Override
    public void changeContentIndex(final int index) {

        if (_layoutElementDescription.getPages().size() > 1) {
            // Example with 3 pages and current index 1: index 1, 3 or -1 is ignored, as is any
            // index asked within 300 ms of the last accepted one; index 2 proceeds.
            if ((index != _currentIndexArticle) && (!_isRunningActionCCI) && (index >= 0)
                    && (index < _pages.size())) {

                _isRunningActionCCI = true;
                postDelayed(acceptRunningCCIAction, 300L);

                // The pager moves only once the main view is hidden, or at once if fading is off
                // or the view is not visible.
                fadeOutMainView(new Runnable() {

                    @Override
                    public void run() {

                        // isAtIndex updates _currentIndexArticle once the pager reaches the article
                        _pager.goToArticle(index, false);
                    }
                });

            }
        }

    }

    /**
     * Pager callback for the article it has reached; it moves gesture routing and loading
     * callbacks to that article's container.
     */
    @Override
    public void isAtIndex(Pager sender, int article) {
        // Checks _pages, which load fills only in the many-page case, so the single-page element
        // does nothing here.
        if (_pages.size() > 1) {
            // Remove previous added view from Event Well
            if (_currentIndexArticle != -1) {
                // The previous article's well is removed so gestures stop reaching a page that is
                // no longer shown.
                ILayoutPager lastLayoutPager = _pager.getLayoutPager(_currentIndexArticle);
                LayoutContainer lastlayoutContainer = lastLayoutPager != null ? lastLayoutPager.getLayoutContainer() : null;

                if (lastlayoutContainer != null) {
                    _gestureDetector.removeViewToReceiveEvents(lastlayoutContainer
                            .getEventWellListener());
                }
            }

            _currentIndexArticle = article;

            LayoutContainer layoutContainer = _pager.getLayoutPager(_currentIndexArticle).getLayoutContainer();
            // Lets onFinishedLELoading fade the pager back in once the new article's elements
            // load.
            layoutContainer.addOnLoadingListener(this);

            // true puts the shown page's well ahead of the pager well, so page content gets the
            // first chance at each gesture.
            _gestureDetector.addViewToReceiveEvents(layoutContainer
                    .getEventWellListener(), true);


            layoutContainer.addOnCatchEventWellListener((ReaderActivity) getContext());
        }
    }

    public void goToMarker(String markerID) {
        // If the marker is in the current article, we go to it,
        // otherwise we switch to the article holding it
        Anchor anchor = AVEDocumentController.getDocumentController().getCurrentDocument().getAnchor(markerID);

        // Index of the article holding the anchor within this element.
        int articleToGo = anchor.getIndexInLayoutElement();

        if (articleToGo == _currentIndexArticle) {
            LayoutContainer layoutContainer = getCurrentLayoutContainer();
            if (layoutContainer != null) {
                layoutContainer.goToMarker(anchor.getName());
            }
        } else if (_pager.getAdapter() == null) {
            // Not started yet (the action runs as its page is reached): onStart opens this article
            _currentIndexArticle = articleToGo;
        } else {
            // Only the article changes on this path; the anchor name is not passed on, and the
            // request is dropped under changeContentIndex's guards.
            changeContentIndex(articleToGo);
        }
    }

    public void fadeOutMainView(final Runnable onHiddenRunnable) {

        // With fade transitions off in the current document the follow-up runs at once, with no
        // animation or timeout.
        if (!AVEDocumentController.getDocumentController().getCurrentDocument().hasFadeTransitionEnable()){
            onHiddenRunnable.run();
        } else if (_mainView != null && _mainView.getVisibility() == VISIBLE) {

            // The listener is replaced on each call, so only the latest follow-up runs when the
            // shared animation ends.
            _fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _mainView.setVisibility(INVISIBLE);
                    onHiddenRunnable.run();
                }
            });
            _mainView.startAnimation(_fadeOutAnimation);

            // Re-arms the 3000 ms timeout so the next article is shown even if its loading
            // callback never comes.
            _handler.removeCallbacks(fadeOutTimeOutRunnable);
            _handler.postDelayed(fadeOutTimeOutRunnable, 3000L);
        } else {
            // Already hidden, or no main view: nothing to fade, so the follow-up runs now.
            onHiddenRunnable.run();
        }

    }

    public void fadeInMainView() {
        // The INVISIBLE check makes the timeout and the loading callback together produce one fade
        // in, whichever comes first.
        if (_mainView != null && _mainView.getVisibility() == INVISIBLE) {
            _mainView.setVisibility(VISIBLE);
            _mainView.startAnimation(_fadeInAnimation);
        }
    }

    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {

    }

    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {
        // Sent by the single page's container and by each container registered in isAtIndex.
        fadeInMainView();
    }

    @Override
    public void onFinishedUnloading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedPreloading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedLoading(LayoutContainer sender) {
    }

}
