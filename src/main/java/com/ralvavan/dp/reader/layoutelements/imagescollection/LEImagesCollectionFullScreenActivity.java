/*
 * Fullscreen activity showing the collection's images in a pager with pan-zoom items. It is opened
 * with a description and a start index as intent extras, and it finishes with a result that
 * carries the last viewed index and the description. onCreate reads the extras, finishes as
 * cancelled when there are no images, and otherwise builds the UI and posts a jump to the start
 * index. A top-level event-well layout receives touches and forwards them to the pager's event
 * well and to the current item's pan-zoom well when fullscreen scrolling is enabled. isAtIndex
 * swaps the item well on each page change.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.Pager;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * This File initializes image collection (displayed elements including image 
 * collection) elements in full-screen, 
 * including {@link Pager} objects and pager adapters handling. 
 *
 */
public class LEImagesCollectionFullScreenActivity extends Activity implements Pager.OnPagerChangeListener {

    /**
     * These keys are read by both this activity and LEImagesCollection.runFullscreenMode; the
     * request code is the one passed to startActivityForResult.
     */
    public static final String EXTRA_DESCRIPTION = "ExtraDescription";
    public static final String EXTRA_DIAPORAMA_INDEX = "ExtraDiaporamaIndex";
    public static final int REQUEST_CODE_LEIMAGESCOLLECTION = 4900;

    /**
     * Start page from the intent; 0 when the extra is absent.
     */
    private int _extraImagesCollectionIndex;
    private List<LEImageDescription> _layoutElementImageDesc;
    private LEImageCollectionDescription _layoutElemImageCollDesc;
    private int _currentIndex;
    private Handler _handler;
    private Pager _pager;
    private ImagesCollectionAdapter _pagerAdapter;
    private PageIndicator _pagerIndicator;
    private int _heightBottomBar;
    private EventWellLayout _eventWell;
    /**
     * The item whose pan-zoom well is registered on _eventWell now, kept so it can be unregistered
     * on the next page change.
     */
    private ImagesCollectionItem _currentImagesColItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _layoutElementImageDesc = new ArrayList<LEImageDescription>();
        _heightBottomBar = Pixels.convertPixelsToDips(this, 30);
        _currentIndex = 0;
        _handler = SafeHandler.getInstance().createHandler();

        Intent intent = getIntent();
        // Without extras the description stays null and the list stays empty, so the check below
        // finishes the activity before buildUI reads the description.
        if (intent != null && intent.getExtras() != null) {
            _layoutElemImageCollDesc = (LEImageCollectionDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
            _extraImagesCollectionIndex = intent.getIntExtra(EXTRA_DIAPORAMA_INDEX, 0);
            _currentIndex = _extraImagesCollectionIndex;
            _layoutElementImageDesc.addAll(_layoutElemImageCollDesc.getLayoutElementsImageDescription());
        }

        if (_layoutElementImageDesc.size() == 0) {
            Log.e("FullScreenImageCollectionActivity", "IMAGE_PATH Parameter : load error. finishing fullscreen activity");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            buildUI();
            // Posted, so the jump runs after setContentView, on a later pass of the handler.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _pager.goToArticle(_extraImagesCollectionIndex, false);
                }
            });
        }
    }

    /**
     * Used as the pager's double-click action; it records the result and closes with a fade-out.
     */
    private Runnable finishActivityRunnable = new Runnable() {
        @Override
        public void run() {
            setResult();
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    };

    protected void buildUI() {
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added to the root last, so it sits above the pager and the indicator and receives
        // touches first.
        _eventWell = new EventWellLayout(this);
        _eventWell.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _pager = new Pager(this, null, AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTIC);
        _pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _pager.setBackgroundColor(_layoutElemImageCollDesc.getCellBackgroundColor());
        _pager.addListener(this);
        _pager.setActionOnDoubleClick(finishActivityRunnable);

        _pagerIndicator = new PageIndicator(this);
        FrameLayout.LayoutParams paramsPagerIndicator = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsPagerIndicator.gravity = Gravity.BOTTOM;
        _pagerIndicator.setLayoutParams(paramsPagerIndicator);
        _pagerIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));
        // 8 is passed through Pixels.convertPixelsToDips and used as top and bottom padding around
        // the dots.
        int paddingTB = Pixels.convertPixelsToDips(this, 8);
        _pagerIndicator.setPadding(0, paddingTB, 0, paddingTB);
        _pagerIndicator.setDotCount(_layoutElementImageDesc.size());
        // Visibility follows the fullscreen page-control flag, which is separate from the flag the
        // inline view uses.
        if (_layoutElemImageCollDesc.isShowPageControlFullScreen()) {
            _pagerIndicator.setVisibility(View.VISIBLE);
        } else {
            _pagerIndicator.setVisibility(View.GONE);
        }

        _pagerAdapter = new ImagesCollectionAdapter(this, _layoutElementImageDesc, LEImage.LEImageType.PanZoom, true);
        // The offset is the fixed 30-based height, not the wrap-content height of this indicator.
        if (_layoutElemImageCollDesc.hasCaptionShowed() && _layoutElemImageCollDesc.isShowPageControlFullScreen())
            _pagerAdapter.setOffsetForCaption(_heightBottomBar);
        else
            _pagerAdapter.setOffsetForCaption(-1);
        _pager.setAdapter(_pagerAdapter, false);

        // When fullscreen scrolling is off nothing is registered, so the pager gets no gestures
        // and isAtIndex skips the item wells as well.
        if (_layoutElemImageCollDesc.isCanScrollFullScreen()) {
            _eventWell.addViewToReceiveEvents(_pager.getPagerLayoutEventWell());
        }

        rootLayout.addView(_pager);
        rootLayout.addView(_pagerIndicator);
        rootLayout.addView(_eventWell);

        setContentView(rootLayout);
    }

    /**
     * Uses the same keys as the launching intent, so the caller reads the index back under
     * EXTRA_DIAPORAMA_INDEX.
     */
    private void setResult() {
        Intent i = new Intent();
        i.putExtra(EXTRA_DIAPORAMA_INDEX, _currentIndex);
        i.putExtra(EXTRA_DESCRIPTION, _layoutElemImageCollDesc);
        setResult(RESULT_OK, i);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity; a result set
        // after finishing would not reach the caller.
        setResult();
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void isAtIndex(Pager sender, int article) {

        _currentIndex = article;
        _pagerIndicator.setActiveDot(article);

        // The previous item's well is removed before the new one is added, so only the current
        // page's pan-zoom well gets events. The cast requires the current pager layout to be an
        // ImagesCollectionItem.
        if (_layoutElemImageCollDesc.isCanScrollFullScreen()) {
            if (_currentImagesColItem != null) {
                _eventWell.removeViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());
            }

            _currentImagesColItem = (ImagesCollectionItem) sender.getCurrentLayoutPager();
            _eventWell.addViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());
        }
    }

    @Override
    protected void onDestroy() {
        // Destroy all images cache
        if (_pager != null) {
            for (int i = 0; i < _pager.getChildCount(); i++) {
                View child = _pager.getChildAt(i);
                if (child instanceof ImagesCollectionItem) {
                    ((ImagesCollectionItem) child).destroy();
                }
            }
        }
        super.onDestroy();
    }
}
