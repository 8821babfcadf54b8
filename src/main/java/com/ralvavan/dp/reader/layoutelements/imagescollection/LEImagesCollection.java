/*
 * Shows the element's images as a horizontally paged slideshow, with a translucent dot strip
 * pinned along the bottom. load() refills the image list that the adapter shares, restores the
 * saved index, and posts a pager reset to that index. The pager reports each settled page through
 * isAtIndex, which moves the active dot, runs that image's scroll actions and reschedules the
 * automatic advance. The index can also change through goToIndex, changeContentIndex or the timer
 * runnable. Touch gestures go through the event-well listener built in the constructor, which
 * holds the pager's event well.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.engine.Pager;
import com.ralvavan.dp.reader.engine.PagerDiaporama;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;

/**
 * This file initializes layout element image collection with provided b'zines' 
 * image collection elements, setting up layout elements list with available 
 * data, collections of images.
 *
 */
public class LEImagesCollection extends LayoutElement<LEImageCollectionDescription> implements Pager.OnPagerChangeListener, PagerDiaporama.OnFadeAnimationChangeIndex {

    private PagerDiaporama _pager;
    private LinearLayout _layoutPagerIndicator;
    private PageIndicator _pagerIndicator;
    private ImagesCollectionAdapter _imageAdapter;
    private Handler _handler;
    /**
     * The adapter built in buildUI holds this same list object, so load() clears and refills it in
     * place and never replaces it.
     */
    private ArrayList<LEImageDescription> _layoutElementImageDesc;
    /**
     * Height of the bottom strip, from 30 passed through Pixels.convertPixelsToDips; it is also
     * used as the caption offset.
     */
    private int _heightBottomBar;
    /**
     * Current image position. goToIndex and changeContentIndex only accept values in [0, size),
     * the timer wraps it to 0, and onSaveLEState stores it under "change_content_index".
     */
    private int _indexImagesCollection;
    /**
     * Set while a fade started by changeContentIndex runs; further changeContentIndex requests are
     * dropped until onFadeAnimationChangeIndexEnded clears it.
     */
    private boolean _isRunningActionCCI = false;
    private LEImagesCollectionEventWellListener _gestureDetector;

    public LEImagesCollection(Context context) {
        super(context);
        // This handler carries the posted pager reset from load() and the delayed slideshow step.
        _handler = SafeHandler.getInstance().createHandler();
        _layoutElementImageDesc = new ArrayList<LEImageDescription>();
        _heightBottomBar = Pixels.convertPixelsToDips(getContext(), 30);
        _indexImagesCollection = 0;
        buildUI();

        // Created after buildUI because setPager reads the pager's event well, and the pager
        // exists only once buildUI has run.
        _gestureDetector = new LEImagesCollectionEventWellListener(this);
        _gestureDetector.setPager(_pager.getPagerLayoutEventWell());
    }

    // /////////////////////// OVERRIDEN METHODS //////////////////////// //

    protected void buildUI() {

        // The list is still empty here; load() fills it later.
        _imageAdapter = new ImagesCollectionAdapter(getContext(), _layoutElementImageDesc, LEImage.LEImageType.KenBurns, false);

        _pager = new PagerDiaporama(getContext(), AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTICONCE);
        _pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _pager.setOrientation(LinearLayout.HORIZONTAL);
        _pager.addListener(this);
        // Attached while the list is empty; load() sets the adapter again once the images are
        // present.
        _pager.setAdapter(_imageAdapter, false);

        // PageIndicator dessin
        _layoutPagerIndicator = new LinearLayout(getContext());
        FrameLayout.LayoutParams paramsPagerIndicator = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, _heightBottomBar);
        paramsPagerIndicator.gravity = Gravity.BOTTOM;
        _layoutPagerIndicator.setLayoutParams(paramsPagerIndicator);
        _layoutPagerIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));
        _pagerIndicator = new PageIndicator(getContext());
        _pagerIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _layoutPagerIndicator.addView(_pagerIndicator);

        // The pager is added first, so the indicator strip is drawn over its bottom edge.
        addView(_pager);
        addView(_layoutPagerIndicator);
    }

    public Pager getPager() {
        return _pager;
    }

    /**
     * Two lookups under the same key: the element's own entry, which falls back to the
     * description's start index, and then the groups' entry, which gets the first result as its
     * fallback.
     */
    protected int getDPChangeContentIndex() {
        int changeContentIndex = LEPersistance.getInstance(getContext()).getLEEntry(_layoutElementDescription.getID(), "change_content_index", _layoutElementDescription.getStartIndex());
        changeContentIndex = LEPersistance.getInstance(getContext()).getGroupIDEntry(_layoutElementDescription.getGroupsIDs(), "change_content_index", changeContentIndex);
        return changeContentIndex;
    }

    @Override
    protected boolean onSaveLEState() {
        // The index is stored only when the base class reports that the state was saved.
        boolean isSavedLEState = super.onSaveLEState();
        if (isSavedLEState) {
            LEPersistance.getInstance(getContext()).addLEEntry(_layoutElementDescription.getID(), "change_content_index", _indexImagesCollection);
        }
        return isSavedLEState;
    }

    @Override
    public void load() {
        // INVISIBLE rather than GONE, so a hidden element keeps its place in the layout.
        setVisibility(getDPVisibility() ? VISIBLE : INVISIBLE);
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());

        if (_layoutElementDescription.isShowPageControl())
            _layoutPagerIndicator.setVisibility(VISIBLE);
        else
            _layoutPagerIndicator.setVisibility(GONE);

        // The caption offset is the strip height only when both the caption and the page control
        // are shown; otherwise -1 is passed.
        if (_layoutElementDescription.hasCaptionShowed() && _layoutElementDescription.isShowPageControl())
            _imageAdapter.setOffsetForCaption(_heightBottomBar);
        else
            _imageAdapter.setOffsetForCaption(-1);

        _indexImagesCollection = getDPChangeContentIndex();
        _layoutElementImageDesc.clear();
        _layoutElementImageDesc.addAll(_layoutElementDescription.getLayoutElementsImageDescription());

        // The dot count follows the image count, so an empty collection shows no dots.
        _pagerIndicator.setDotCount(_layoutElementImageDesc.size());

        // Posted, so the adapter reset and the jump to the restored index run on a later handler
        // pass, after the list above has been refilled.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _pager.setAdapter(_imageAdapter, false);
                _pager.goToArticle(_indexImagesCollection, false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void preload() {
        // Nothing to do
    }

    @Override
    public void destroy() {
        // The timer is stopped first, so a pending step cannot move a pager whose items are being
        // destroyed. Only children attached to the pager at this moment are destroyed.
        removeAutomatic();
        // Destroy all images cache
        for (int i = 0; i < _pager.getChildCount(); i++) {
            View child = _pager.getChildAt(i);
            if (child instanceof ImagesCollectionItem) {
                ((ImagesCollectionItem) child).destroy();
            }
        }
    }

    public void goToIndex(int index) {
        // An out-of-range index is ignored. Unlike changeContentIndex, this neither checks
        // _isRunningActionCCI nor registers the fade listener.
        if (index >= 0 && index < _layoutElementImageDesc.size()) {
            _indexImagesCollection = index;

            if (_layoutElementDescription.getSlideshowEffect() == LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE) {
                _pager.goToArticleWithFadeAnim(_indexImagesCollection);
            } else {
                _pager.goToArticle(_indexImagesCollection, true);
            }
        }
    }

    @Override
    public void changeContentIndex(final int index) {
        // Posted to the view's queue, so the guard compares against the index as it stands when
        // the runnable runs. With 3 images at index 1, a request for 1 or 3 is dropped, and a
        // request for 2 starts a fade.
        post(new Runnable() {
            @Override
            public void run() {
                // Only update if not the same index
                if (!_isRunningActionCCI && index != _indexImagesCollection && index >= 0 && index < _layoutElementImageDesc.size()) {
                    _indexImagesCollection = index;

                    _isRunningActionCCI = true;
                    // The listener is registered only for this transition;
                    // onFadeAnimationChangeIndexEnded removes it and clears the flag.
                    _pager.setFadeAnimationChangeIndexListener(LEImagesCollection.this);
                    _pager.goToArticleWithFadeAnim(_indexImagesCollection);
                }
            }
        });
    }

    @Override
    public void startFullscreen() {
        runFullscreenMode();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    // /////////////////////// PUBLIC METHODS //////////////////////// //

    public void runFullscreenMode() {
        // getContext() must be an Activity, or the casts below throw. The current index goes along
        // as the start page, and the request code identifies the result when it comes back.
        if (_layoutElementDescription.isFullScreen()) {
            Intent i = new Intent(getContext(), LEImagesCollectionFullScreenActivity.class);
            i.putExtra(LEImagesCollectionFullScreenActivity.EXTRA_DESCRIPTION, _layoutElementDescription);
            i.putExtra(LEImagesCollectionFullScreenActivity.EXTRA_DIAPORAMA_INDEX, _indexImagesCollection);
            ((Activity) getContext()).startActivityForResult(i, LEImagesCollectionFullScreenActivity.REQUEST_CODE_LEIMAGESCOLLECTION);
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        } else {
            Log.d("LEImageCollection", "FullScreen isn't allowed.");
        }
    }

    // /////////////////////// ON PAGER CHANGE LISTENER METHODS //////////////////////// //

    @Override
    public void isAtIndex(Pager sender, int article) {
        // Stored before getCurrentLEImageDescription is called, so the scroll actions are those of
        // the page just reached.
        _indexImagesCollection = article;
        _pagerIndicator.setActiveDot(article);

        // Launch the scroll actions of the current image
        if (getCurrentLEImageDescription() != null) {
            for (AveActionDescription action : getCurrentLEImageDescription().getAveActions(AveActionDescription.TriggerType.Scroll)) {
                performOnAveAction(action);
            }
        }

        // Each settled page restarts the countdown, so the next automatic step is timed from the
        // last arrival, whether it came from a swipe or from the timer.
        runAutomatic();
    }

    // /////////////////////// OTHER PUBLIC METHODS //////////////////////// //

    public LEImageDescription getCurrentLEImageDescription() {
        // Returns null when the index is outside the list, for example before load() has filled
        // it.
        LEImageDescription imageDescription = null;

        if (_indexImagesCollection >= 0 && _indexImagesCollection < _layoutElementImageDesc.size()) {
            imageDescription = _layoutElementImageDesc.get(_indexImagesCollection);
        }

        return imageDescription;
    }
    // ////////////////////////// CALLBACKS //////////////////////////////////

    private Runnable automaticForwardRunnable = new Runnable() {

        @Override
        public void run() {
            // Moves one step and wraps to 0 after the last image. With the fade effect every step
            // fades. Otherwise the wrap from the last image to the first fades and every other
            // step slides. For example, with 4 images at index 3 the index becomes 4, wraps to 0,
            // and a fade runs. The runnable does not repost itself; the next step is scheduled
            // only when isAtIndex calls runAutomatic.
            if (_layoutElementDescription.getSlideshowEffect() == LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE) {
                _indexImagesCollection++;

                if (_indexImagesCollection >= _layoutElementImageDesc.size()) {
                    _indexImagesCollection = 0;
                }

                _pager.goToArticleWithFadeAnim(_indexImagesCollection, _layoutElementDescription.getSlideshowTransitionMsDuration());
            } else {
                _indexImagesCollection++;

                if (_indexImagesCollection >= _layoutElementImageDesc.size()) {
                    _indexImagesCollection = 0;

                    _pager.goToArticleWithFadeAnim(_indexImagesCollection, _layoutElementDescription.getSlideshowTransitionMsDuration());
                } else {
                    _pager.goToArticle(_indexImagesCollection, _layoutElementDescription.getSlideshowTransitionMsDuration());
                }
            }
        }
    };

    public void runAutomatic() {
        // An effect of 0 turns the slideshow off.
        if (_layoutElementDescription.getSlideshowEffect() != 0) {
            long timeMs = _layoutElementDescription.getSlideshowImageMsDuration();

            // The image time is raised to transition + 250 when image − 250 < transition, and 200
            // is then added. Image 3000, transition 1000: 2750 ≥ 1000, so the delay is 3200. Image
            // 1000, transition 1000: 750 < 1000, so the delay is 1250 + 200 = 1450.
            if (_layoutElementDescription.getSlideshowImageMsDuration() - 250L < _layoutElementDescription.getSlideshowTransitionMsDuration()) {
                timeMs = (_layoutElementDescription.getSlideshowTransitionMsDuration() + 250L);
            }

            // Any pending step is removed first, so at most one automatic step is queued.
            _handler.removeCallbacks(automaticForwardRunnable);
            _handler.postDelayed(automaticForwardRunnable, 200L + timeMs);
        }
    }

    public void removeAutomatic() {
        // Cancels only the queued step; a transition already under way goes on.
        _handler.removeCallbacks(automaticForwardRunnable);
    }

    // /////////////////////// LISTNERS METHODS //////////////////////// //

    @Override
    public void onFadeAnimationChangeIndexStart() {
    }

    @Override
    public void onFadeAnimationChangeIndexEnded() {
        // Unregistered so that fades later started by goToIndex or the timer do not report here,
        // and the flag is cleared so the next changeContentIndex goes through.
        _pager.setFadeAnimationChangeIndexListener(null);
        _isRunningActionCCI = false;
    }
}
