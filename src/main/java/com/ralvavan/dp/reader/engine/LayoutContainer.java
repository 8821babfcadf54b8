/*
 * Hosts one page or spread of a reader document inside a pager page. It builds layout elements
 * from the page model, places itself in its parent through layout margins, and handles zoom, pan
 * clamping, spread snapping and reading-motion detection. Callers drive a lifecycle in order:
 * updateModel stores the page, preload fits bounds and the preview, and load builds elements
 * before a worker thread loads them. That worker adds the elements on the UI thread and waits up
 * to three seconds for slow elements before firing listeners and onStart; unload and destroy tear
 * this down. _bounds is the single source of position and size, which updateBounds turns into
 * layout params, padding and the visible rect pushed to every element.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.navigation.ReadingMotionDetector;
import com.ralvavan.dp.reader.navigation.ReadingMotionNavigator;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.SafeHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for three things: reader settings changes (maximum zoom and snapping), parent pager
 * scrolls that drive parallax, and load completion from elements that report needing time to load.
 */
public class LayoutContainer extends FrameLayout implements ReaderPDFPersistance.OnReaderPDFSettingsListener, Pager.OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener {

    private final static String TAG = "DPLayoutContainer";

    /**
     * Null until updateModel runs; most sizing methods dereference it, so they need a model first.
     */
    protected Page _currentPage;
    /**
     * Page paddings are kept in unscaled pixels per side and multiplied by _scale wherever used,
     * so the content width is the bounds width minus 2 × padding × scale.
     */
    protected double _pageHorizontalPadding;
    protected double _pageVerticalPadding;

    /**
     * Used to run layout requests posted from non-main threads and the load timeout runnable.
     */
    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();

    /**
     * Pagers whose scroll callbacks reach onPagerScroll; they are replaced and registered through
     * setParentPagers.
     */
    protected List<Pager> _parentPagers;
    /**
     * Factor from page model units to screen pixels at zoom 1, set by whichever computePadding
     * variant ran last.
     */
    protected double _screenFitScale;
    /**
     * Records which axis the fit used and its pixel length; setScaleFactor reads its orientation
     * to choose the zoom limit, so it must be set before any zoom in.
     */
    protected PreviewConstraint _previewSize;
    private boolean _previewIsReady;
    /**
     * True only when smart fit laid out a multi-page spread in a portrait parent;
     * animationShouldSnap requires it.
     */
    private boolean _spreadCanSnap;
    /**
     * Set once initBounds succeeds with a non-empty parent, after which preload refits bounds each
     * time the container is reused.
     */
    private boolean _isInitializedBounds;

    private boolean isZaveJPGBackground = false;

    /**
     * Background reuse state: the force flag starts true and is cleared when the next page's first
     * PDF background matches the previous one or is absent.
     */
    private boolean _forceLoadBackground;
    private LEPDF _optimisationBackground;
    private boolean _loadedBackground;

    public interface OnSizeListener {
        void onSizeChanged(boolean originalSize, Constants.Rect bounds);
    }

    /**
     * Single listener, told only when the original-size state flips, not on every zoom step.
     */
    protected OnSizeListener _onSizeListener;

    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;
    private BackgroundLoadThread _bakcgroundLoadThread;

    /**
     * A null bitmap clears the thumbnail and marks the preview as not ready.
     */
    public void setPreviewBitmap(Bitmap backgroundDrawable) {
        _previewIsReady = backgroundDrawable != null;
        _backGroundThumbView.setImageBitmap(backgroundDrawable);
    }

    /**
     * Loads each element off the UI thread, then adds all of them as children on the UI thread,
     * then blocks until every slow element reports completion or three seconds pass, and finally
     * fires the loaded listeners and onStart on the UI thread.
     */
    public class LayoutContainerOnlyLoadThread extends Thread {

        /**
         * load passes _layoutElements itself, not a copy, so this is the same list that unload
         * clears under the same lock.
         */
        private List<LayoutElement<?>> _loadingThreadLayoutElements;
        private boolean _isRunning = true;

        public LayoutContainerOnlyLoadThread(List<LayoutElement<?>> layoutElements) {
            super();
            _loadingThreadLayoutElements = layoutElements;
        }

        @Override
        public void interrupt() {
            Log.w("LayoutContainer", "Warning : LayoutContainerOnlyLoadThread interrupted.");
            super.interrupt();
        }

        @Override
        public void run() {
            _isRunning = true;
            try {
                // The counter is reset before any element registers, so a count left over from an
                // earlier load cannot delay this one.
                initLELoadedSync();
                // Holding the list lock for the whole loop keeps unload from clearing or
                // destroying elements while they are being loaded.
                synchronized (_loadingThreadLayoutElements) {
                for (LayoutElement<?> le : _loadingThreadLayoutElements) {
                    if (le instanceof SyncLoadLayoutElement) {
                        // Only elements that report needing time are counted; each one later calls
                        // onLoadingEnd, which lowers the count toward zero.
                        if (((SyncLoadLayoutElement<?>) le).needTimeToLoad()) {
                            // The count is raised before load() starts the element, so its
                            // matching decrement can never arrive before the increment.
                            incrLoadedSync();
                            ((SyncLoadLayoutElement<?>) le).setSyncLoadListener(LayoutContainer.this);
                        }
                    }
                    le.load();
                    // The short sleep also ends the loop early: once interrupt() has been called,
                    // sleep throws InterruptedException and the remaining elements are not loaded.
                    Thread.sleep(2);
                }
                }
            } catch (InterruptedException e) {
                Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread interrupted.");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                e.printStackTrace();
            }
            ((Activity) getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (LayoutElement<?> layoutElement : _loadingThreadLayoutElements) {
                        LayoutContainer.this.addView(layoutElement);
                    }

                    LayoutContainer.this.updateBounds();

                    // Keeps the reading-motion mask drawn above the elements just added.
                    _readingMotionMask.bringToFront();
                }
            });

            // Blocks this worker, not the UI thread, for up to 3000 ms. It returns false only when
            // interrupted, so after a timeout the listeners and onStart still run.
            boolean finishedLoading = LayoutContainer.this.waitLELoadedSync(3000);

            if (finishedLoading) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Marks the elements as added so that a later onStart call on the
                        // container can start them itself.
                        _isLEAdded = true;

                        performFinishedLELoading(_loadingThreadLayoutElements);

                        // Whichever of this runnable and onStart() comes second starts the
                        // elements; _isOnStartCalled keeps them from being started twice.
                        if (_isStarted && !_isOnStartCalled) {
                            for (LayoutElement<?> layoutElement : _loadingThreadLayoutElements) {
                                layoutElement.onStart();
                            }
                            _isOnStartCalled = true;
                        }
                    }
                });
            }
            _isRunning = false;
        }

        public boolean isRunning() {
            return _isRunning;
        }
    }

    /**
     * Waits one second, loads the shared PDF background and then adds it on the UI thread; destroy
     * interrupts it.
     */
    public class BackgroundLoadThread extends Thread {

        public BackgroundLoadThread() {
            super();
        }

        @Override
        public void run() {
            boolean success = true;
            try {
                // An interrupt during this delay skips both the load and the add, because success
                // becomes false.
                Thread.sleep(1000);
                loadBackground();
            } catch (InterruptedException e) {
                Log.e("LayoutContainer", "BackgroundLoadThread interrupted.");
                e.printStackTrace();
                success = false;
            } catch (Exception e) {
                Log.e("LayoutContainer", "BackgroundLoadThread : " + e.toString());
                e.printStackTrace();
                success = false;
            }

            if (success) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        addBackground();
                    }
                });
            }
        }
    }

    /**
     * Maps _bounds onto fixed-size params with top-left margins and no gravity; with a fresh 0×0
     * rect this gives 0×0 params, and updateBounds later edits the same params in place.
     */
    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) _bounds.size.width, (int) _bounds.size.height, Gravity.NO_GRAVITY);
        params.setMargins((int) _bounds.origin.x, (int) _bounds.origin.y, 0, 0);
        return params;
    }

    protected AVEDocumentController _documentController;
    protected List<LayoutElement<?>> _layoutElements;
    /**
     * Debug elements receive the same relative scale factor as the real elements in
     * setScaleFactor.
     */
    private List<LayoutElement<?>> _debugReadingMotions;
    protected List<OnLoadingListener> _onLoadingListener;

    /**
     * Recycled objects so the frequent position and reading-motion paths allocate nothing.
     */
    private int[] _locationOnScreenRecycle = new int[2];
    private Constants.Rect _pageRectForRMRecycle = new Constants.Rect();
    private Constants.Size _paddingForRMRecycle = new Constants.Size(0, 0);

    public interface OnLoadingListener {

        void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<?>> layoutElements);

        void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<?>> layoutElements);

        void onFinishedPreloading(LayoutContainer layoutContainer);

        void onFinishedLoading(LayoutContainer layoutContainer);

        void onFinishedUnloading(LayoutContainer layoutContainer);

    }

    protected LayoutContainerEventWellListener _eventWellListener;
    protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

    protected ReadingMotionDetector _RMDetector;
    protected LayoutContainerAnimManager _animationsManager;

    /**
     * Position relative to the parent and full size, padding included, in screen pixels at the
     * current zoom.
     */
    protected Constants.Rect _bounds;
    /**
     * Part of the content that is visible, in content coordinates; updateBounds recomputes it and
     * hands it to each element.
     */
    protected Constants.Rect _visibleRect;
    protected Constants.Rect _parentBounds;
    protected Constants.Rect _parentBoundsInScreen;
    /**
     * Reused as the return value of getBoundsWithoutPadding, so a caller must copy it before
     * calling that method again.
     */
    private Constants.Rect _boundsWithoutPadding;
    /**
     * User zoom relative to the fitted size; 1 means fitted and isScaled reports values above 1.
     */
    protected double _scale;
    /**
     * Extra height that addMoveY allows when clamping vertical panning; unload resets it to 0.
     */
    protected int _bottomOffset;
    protected boolean _isOriginalSize;
    /**
     * Edge that initBounds aligns to: RIGHT shows the far right of wide content, BOTTOM the bottom
     * of tall content.
     */
    protected ReaderUtils.SnapDirection _snapArticleDirection;
    private boolean _isScaleLimited;
    protected boolean _isAutorizedScale;
    protected ImageView _backGroundThumbView;

    private ReadingMotionMask _readingMotionMask;

    private ILayoutPager.ComponentStateType _stateType;

    private boolean _isActivatedParallaxAnimation = false;
    private boolean _isLoadedPreview = false;
    private boolean _isOnStartCalled = false;
    private boolean _isStarted = false;
    private boolean _isLEAdded = false;

    /**
     * Guards _nbrLESyncLoading; the load thread waits on this object and decrPDFLoadedSync
     * notifies it.
     */
    private Object _lockSyncLoading = new Object();
    private int _nbrLESyncLoading;

    /**
     * Posted by updateBounds when it runs off the main thread, because padding and layout requests
     * must be made on the UI thread.
     */
    private Runnable requestLayoutRunnable = new Runnable() {

        @Override
        public void run() {
            applyPadding();
            requestLayout();
        }
    };

    /**
     * Static scratch rects shared by all instances, used only inside addMoveX and addMoveY.
     */
    private static Constants.Rect sRectLimitX = new Constants.Rect();
    private static Constants.Rect sRectLimitY = new Constants.Rect();
    private static Constants.Rect sRectContentBounds = new Constants.Rect();

    public LayoutContainer(Context context) {
        super(context);

        _bounds = new Constants.Rect();
        _visibleRect = new Constants.Rect();
        _parentBounds = new Constants.Rect();
        _parentBoundsInScreen = new Constants.Rect();
        _scale = 1;
        _screenFitScale = 1;
        _bottomOffset = 0;
        _pageHorizontalPadding = 0;
        _pageVerticalPadding = 0;
        _isScaleLimited = true;
        _isAutorizedScale = true;
        _isInitializedBounds = false;
        _spreadCanSnap = false;
        _previewIsReady = false;

        _forceLoadBackground = true;
        _loadedBackground = false;

        _stateType = ILayoutPager.ComponentStateType.WaitingModel;

        // Bounds are still empty here, so this only installs a params object that updateBounds
        // later resizes.
        setLayoutParams(generateDefaultLayoutParams());

        // Fetched once; buildLayoutElement and the preview code read document paths and settings
        // through it.
        _documentController = AVEDocumentController.getDocumentController();
        _layoutElements = new ArrayList<LayoutElement<?>>();
        _onLoadingListener = new ArrayList<OnLoadingListener>();

        _debugReadingMotions = new ArrayList<LayoutElement<?>>();

        _snapArticleDirection = ReaderUtils.SnapDirection.LEFT;
        _isOriginalSize = true;
        _isOnStartCalled = false;
        _isStarted = false;
        _isLEAdded = false;

        _eventWellListener = new LayoutContainerEventWellListener(this);

        _onCatchEventWellListeners = new ArrayList<OnCatchEventWellListener>();

        _RMDetector = new ReadingMotionDetector();
        _animationsManager = new LayoutContainerAnimManager(this);

        // The preview thumbnail stretches to fill the whole container and is the only child until
        // elements are added.
        _backGroundThumbView = new ImageView(getContext());
        _backGroundThumbView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _backGroundThumbView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The mask is created with full-size params but is not added as a child here.
        _readingMotionMask = new ReadingMotionMask(getContext(), this);
        _readingMotionMask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(_backGroundThumbView);
    }

    public void setParentPagers(List<Pager> parentPagers) {
        // Only a null argument unregisters from the previous pagers before the list is replaced; a
        // non-null list is registered as given.
        if (parentPagers == null && _parentPagers != null) {
            unregisterPagerScrollListener();
        }

        _parentPagers = parentPagers;
        registerPagerScrollListeners();
    }

    protected void registerPagerScrollListeners() {
        if (_parentPagers != null) {
            for (int i = 0; i < _parentPagers.size(); i++) {
                _parentPagers.get(i).addScrollListener(this);
            }
        }
    }

    protected void unregisterPagerScrollListener() {
        if (_parentPagers != null) {
            for (int i = 0; i < _parentPagers.size(); i++) {
                _parentPagers.get(i).removeScrollListener(this);
            }
        }
    }

    public List<Pager> getParentPagers() {
        return _parentPagers;
    }

    public boolean isOriginalSize() {
        return _isOriginalSize;
    }

    public ReaderActivity getController() {
        return (ReaderActivity) getContext();
    }

    public ReadingMotionDetector getReadingMotionDetector() {
        return _RMDetector;
    }

    public void setParentBounds(Constants.Rect parentBounds) {
        // Keeps the caller's object, so later changes the caller makes to it are seen here.
        _parentBounds = parentBounds;
        // Refreshes the screen position alongside the new bounds.
        getParentBoundsInScreenUpdate();
        if (_parentBounds.size.width > 0) {
            // on se sert des _parentBounds pour initialiser les markers, il faut les avoir pour les initialiser
            ((SubLayoutPagerPage) getParent()).initMarkerChannels();
        }
    }

    public Page getPageModel() {
        return _currentPage;
    }

    /**
     * Needs a page model; it throws before updateModel has run.
     */
    public Constants.Size getPageModelSize() {
        return _currentPage.getSize();
    }

    public Constants.Rect getBounds() {
        return _bounds;
    }

    /**
     * Moves the origin inward by the scaled padding and shrinks the size by twice that. Example: x
     * 0, width 1000, padding 50 and scale 2 give x 100 and width 800.
     */
    public Constants.Rect getBoundsWithoutPadding() {
        if (_boundsWithoutPadding == null) {
            _boundsWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, _bounds.size.width, _bounds.size.height);
        }
        else {
            _boundsWithoutPadding.origin.x = _bounds.origin.x;
            _boundsWithoutPadding.origin.y = _bounds.origin.y;
            _boundsWithoutPadding.size.width = _bounds.size.width;
            _boundsWithoutPadding.size.height = _bounds.size.height;
        }

        _boundsWithoutPadding.origin.x += (_pageHorizontalPadding * _scale);
        _boundsWithoutPadding.origin.y += (_pageVerticalPadding * _scale);

        _boundsWithoutPadding.size.width -= (_pageHorizontalPadding * _scale * 2);
        _boundsWithoutPadding.size.height -= (_pageVerticalPadding * _scale * 2);

        return _boundsWithoutPadding;
    }

    /**
     * Content size divided by the zoom. Example: a content width of 1600 at scale 2 gives 800.
     */
    public Constants.Size getOriginalSize() {
        return new Constants.Size(getContentWidth() * (1 / _scale), getContentHeight() * (1 / _scale));
    }

    public double getContentWidth() {
        return _bounds.size.width - 2 * _pageHorizontalPadding * _scale;
    }

    public double getContentHeight() {
        return _bounds.size.height - 2 * _pageVerticalPadding * _scale;
    }

    public Constants.Rect getParentBounds() {
        return _parentBounds;
    }

    /**
     * Only the origin comes from the screen; the size is copied from _parentBounds.
     */
    public Constants.Rect getParentBoundsInScreenUpdate() {
        // Be carefull ! getLocationOnScreen return (0,0) if the view is not drawn yet !!!!
        ((View) getParent()).getLocationOnScreen(_locationOnScreenRecycle);
        _parentBoundsInScreen.origin.x = _locationOnScreenRecycle[0];
        _parentBoundsInScreen.origin.y = _locationOnScreenRecycle[1];

        _parentBoundsInScreen.size.width = _parentBounds.size.width;
        _parentBoundsInScreen.size.height = _parentBounds.size.height;

        return _parentBoundsInScreen;
    }

    public double getScreenFitScale() {
        return _screenFitScale;
    }

    public double getScale() {
        return _scale;
    }

    public LayoutContainerEventWellListener getEventWellListener() {
        return _eventWellListener;
    }

    public LayoutContainerAnimManager getAnimationsManager() {
        return _animationsManager;
    }

    public List<LayoutElement<?>> getLayoutElements() {
        return _layoutElements;
    }

    /**
     * A factor of 1 around the parent centre changes nothing by itself but re-runs the limits.
     * Example: scale 4 with a maximum of 3 reaches the last branch and gets factor 0.75, leaving
     * scale 3.
     */
    public void refreshScaleFactor() {
        setScaleFactor(1, _parentBounds.size.width / 2, _parentBounds.size.height / 2, true);
    }

    public void applyLimitScale(boolean isLimited) {
        _isScaleLimited = isLimited;
    }

    public void autorizeScale(boolean isAutorizedScale) {
        _isAutorizedScale = isAutorizedScale;
    }

    public boolean isAutorizeScale() {
        return _isAutorizedScale;

    }

    /**
     * Applies a relative zoom factor around a point, clamps it to the allowed range, scales every
     * element by the same factor and clamps the pan. It returns false and changes nothing when
     * scaling is not authorised.
     */
    public boolean setScaleFactor(double scaleFactor, double centerX, double centerY, boolean applyCenterPoint) {

        if (_isAutorizedScale) {

            // _isOriginalSize is set only from this flag, which only the zoom-out reset branch
            // raises; every other path, including a factor of 1 at scale 1, reports not-original.
            boolean isFindedOriginalSize = false;

            if (_isScaleLimited) {

                // The maximum width is the fitted page width in pixels; the height limit is the
                // parent height, both rounded to the nearest integer.
                int maxWidth = (int) (_currentPage.getSize().width * _screenFitScale + 0.5);
                int maxHeight = (int) (_parentBounds.size.height + 0.5);

                float maxScale = ReaderPDFPersistance.getInstance(getContext()).getZoomMaxValue();

                // A zoom out that would make the bounds smaller than the parent in either axis is
                // replaced by a return to exactly scale 1. Example: scale 1.2 and factor 0.5
                // become factor 1/1.2, so the scale ends at 1.
                if (scaleFactor < 1 && (_bounds.size.width * scaleFactor < _parentBounds.size.width || _bounds.size.height * scaleFactor < _parentBounds.size.height)) {
                    scaleFactor = 1 / _scale;
                    isFindedOriginalSize = true;
                } else if (scaleFactor > 1 && (_previewSize.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH && _bounds.size.width * scaleFactor > maxWidth * maxScale)) {
                    scaleFactor = maxScale / _scale;
                } else if (scaleFactor > 1 && (_previewSize.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT && _bounds.size.height * scaleFactor > maxHeight * maxScale)) {
                    scaleFactor = maxScale / _scale;
                } else if (_scale > maxScale) {
                    scaleFactor = maxScale / _scale;
                }
            }

            _scale *= scaleFactor;

            if (applyCenterPoint) {

                // Keeps the point under the centre fixed. Example: origin 0, centre 500 and factor
                // 2 give origin −500, and content formerly at 500 (now at 1000) still sits at 500.
                _bounds.origin.x = (_bounds.origin.x - centerX) * scaleFactor + centerX;
                _bounds.origin.y = (_bounds.origin.y - centerY) * scaleFactor + centerY;
            }

            _bounds.size.width *= scaleFactor;
            _bounds.size.height *= scaleFactor;

            // Elements receive the relative factor, not the absolute scale, so each one must
            // accumulate it itself.
            int nbLE = _layoutElements.size();
            for (int i = 0; i < nbLE; i++) {
                LayoutElement<?> layoutElement = _layoutElements.get(i);
                layoutElement.setFactorScale(scaleFactor);
            }

            nbLE = _debugReadingMotions.size();
            for (int i = 0; i < nbLE; i++) {
                LayoutElement<?> layoutElement = _debugReadingMotions.get(i);
                layoutElement.setFactorScale(scaleFactor);
            }

            if (isFindedOriginalSize != _isOriginalSize) {
                _isOriginalSize = isFindedOriginalSize;

                performSizeChanged(_isOriginalSize, _bounds);
            }

            // Clamps the new position into the parent and pushes the bounds to layout.
            applyLimit();
            return true;
        }

        return false;
    }

    public void setScale(double scale) {
        // Turns an absolute scale into the relative factor. Example: moving from 1.5 to 3 gives
        // factor 2, anchored at the parent origin.
        double scaleFactor = scale / _scale;

        setScaleFactor(scaleFactor, 0, 0, true);
    }

    public void setScaleFromOrigin(double scale) {
        double scaleFactor = scale / _scale;

        // Same conversion, but the origin is left untouched, so the content grows from its current
        // top-left.
        setScaleFactor(scaleFactor, 0, 0, false);
    }

    /**
     * Pans by a drag distance, then clamps the content rect into a limit rect. It returns false
     * when the clamp changed the requested position, meaning an edge was hit.
     */
    public boolean addMoveX(float distanceX) {

        boolean hasMoved = true;

        // A positive distance moves the content left, matching a finger dragging left.
        _bounds.origin.x -= (double) distanceX;

        // This call also refreshes _boundsWithoutPadding, which the next test reads.
        sRectContentBounds.set(getBoundsWithoutPadding());

        sRectLimitX.origin.x = 0;
        sRectLimitX.origin.y = 0;

        // When zoomed in, or narrower than the parent, the content may move anywhere inside the
        // parent. Otherwise the limit starts at the scaled padding, holding the content at its
        // fitted place.
        if (isScaled() || _boundsWithoutPadding.size.width < _parentBounds.size.width)
        {
            // limit is the whole parent
            sRectLimitX.size.width = _parentBounds.size.width;
            sRectLimitX.size.height = _parentBounds.size.height;
        }
        else
        {
            // this will set bounds to default padding, sized to fit the parent
            sRectLimitX.origin.x =  _pageHorizontalPadding * _scale;
            sRectLimitX.origin.y = _pageVerticalPadding * _scale;

            sRectLimitX.size.width = _parentBounds.size.width - _pageHorizontalPadding * _scale;
            sRectLimitX.size.height = _parentBounds.size.height - _pageVerticalPadding * _scale;
        }

        // The constraint helper gives the content's top-left after fitting it into the limit.
        Constants.Point newOrigin = Constraint.getContrainedRectangleTopLeft(sRectContentBounds, sRectLimitX);

        if (_bounds.origin.x != newOrigin.x - (_pageHorizontalPadding * _scale)) {
            hasMoved = false;
        }

        // Converts the clamped content origin back to a bounds origin by removing the scaled
        // padding.
        _bounds.origin.x = newOrigin.x - (_pageHorizontalPadding * _scale);

        return hasMoved;
    }

    /**
     * Same clamp as addMoveX along the vertical axis, with the bottom offset included.
     */
    public boolean addMoveY(float distanceY) {

        boolean hasMoved = true;

        _bounds.origin.y -= (double) distanceY;

        sRectContentBounds.set(getBoundsWithoutPadding());

        // The clamp treats the content as _bottomOffset pixels taller, so panning can reach that
        // much further past the bottom.
        sRectContentBounds.size.height += _bottomOffset;

        sRectLimitY.origin.x = 0;
        sRectLimitY.origin.y = 0;

        if (isScaled() || _boundsWithoutPadding.size.height < _parentBounds.size.height) {
            // limit is the whole parent
            sRectLimitY.size.width = _parentBounds.size.width;
            sRectLimitY.size.height = _parentBounds.size.height;
        }
        else
        {
            // this will set bounds to default padding, sized to fit the parent
            sRectLimitY.origin.x = _pageHorizontalPadding * _scale;
            sRectLimitY.origin.y = _pageVerticalPadding * _scale;

            sRectLimitY.size.width = _parentBounds.size.width - _pageHorizontalPadding * _scale;
            sRectLimitY.size.height = _parentBounds.size.height - _pageVerticalPadding * _scale;
        }

        Constants.Point newOrigin = Constraint.getContrainedRectangleTopLeft(sRectContentBounds, sRectLimitY);

        if (_bounds.origin.y != newOrigin.y - (_pageVerticalPadding * _scale)) {
            hasMoved = false;
        }

        _bounds.origin.y = newOrigin.y - (_pageVerticalPadding * _scale);

        return hasMoved;
    }

    /**
     * Tells whether the content still extends past the parent edge in the gesture's direction, so
     * this container should take the scroll instead of the pager. For example, a Left gesture is
     * handled while the right edge lies beyond the parent's right edge.
     */
    public boolean isHandledScroll(ITouchEventWell.GestureDirection direction) {

        Constants.Rect testBounds = getBoundsWithoutPadding();

        // Unzoomed, the full bounds including padding are tested, so padding counts as scrollable
        // content.
        if (!isScaled()) {
            testBounds = _bounds;
        }

        boolean isHandled = false;

        if (direction == ITouchEventWell.GestureDirection.Left) {
            // Rounding drops sub-pixel leftovers: a right edge at 1000.4 rounds to 1000 and is not
            // beyond a parent ending at 1000.
            if (Math.round(testBounds.origin.x + testBounds.size.width) > getParentBounds().origin.x + getParentBounds().size.width) {
                // Fin scroll droite
                isHandled = true;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Right) {
            if (Math.round(testBounds.origin.x) < getParentBounds().origin.x) {
                // Fin scroll gauche
                isHandled = true;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Top) {
            if (Math.round(testBounds.origin.y + testBounds.size.height) > getParentBounds().origin.y + getParentBounds().size.height) {
                // Fin scroll bas
                isHandled = true;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Bottom) {
            if (Math.round(testBounds.origin.y) < getParentBounds().origin.y) {
                // Fin scroll haut
                isHandled = true;
            }
        }

        return isHandled;
    }

    /**
     * Zero distances only re-clamp the current position, after which the result is applied to the
     * layout.
     */
    public void applyLimit() {

        addMoveY(0);
        addMoveX(0);

        updateBounds();
    }

    /**
     * Takes effect at the next clamp, for example through applyLimit.
     */
    public void setBottomOffset(int offset) {
        _bottomOffset = offset;
    }

    public int getBottomOffset() {
        return _bottomOffset;
    }

    public void removeBottomOffset() {
        _bottomOffset = 0;
    }

    /**
     * The marker with the given name is scrolled to the top left of the view. The result is
     * clamped.
     */
    public void goToMarker(String name) {
        // Scrolls so the named marker's top-left lands at the parent's top-left, then clamps. The
        // loop does not stop, so with duplicate names the last match wins; with no match nothing
        // moves, and name must be non-null.
        double x;
        double y;

        int nbLE = _layoutElements.size();
        for (int i = 0; i < nbLE; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof LEMarker && name.equals(((LEMarker) layoutElement).getLayoutElementDescription().getName())) {
                x = layoutElement.getBounds().origin.x;
                y = layoutElement.getBounds().origin.y;
                // Marker bounds are in container coordinates, so negating them moves that point to
                // the parent origin.
                _bounds.origin.x = -x;
                _bounds.origin.y = -y;

                this.applyLimit();
            }
        }
    }

    @Override
    public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize) {

        if (_currentPage == null || _layoutElements == null || _layoutElements.isEmpty()) {
            return;
        }

        // The pager's current page decides whether this page is appearing or leaving.
        int currentPageIndex = sender.getCurrentPage();

        int centerX = (int) (getBoundsWithoutPadding().size.width / 2);
        int centerY = (int) (getBoundsWithoutPadding().size.height / 2);

        int dx = 0;
        int dy = 0;
        int containerSize = 0;

        boolean appear = false;
        boolean isNext = false;

        // Only a purely horizontal or purely vertical scroll sets an offset; at (0, 0) or on a
        // diagonal, dx, dy and the container size stay 0.
        if (y == 0 && x != 0) {

            int currentPagerIndex;

            // In paging mode 1 with a page pager, pages are indexed inside their article;
            // otherwise whole articles are indexed.
            if (AVEDocumentController.getDocumentController().getCurrentDocument().getPagingMode() == 1 && sender.getPagerType() == Pager.PagerType.PagerPages) {
                currentPagerIndex = _currentPage.getIndexInArticle();
            }
            else {
                currentPagerIndex = _currentPage.getArticleIndex();
            }
            // Example: page size 1080, index 2 and x 2000 give dx = 2000 − 2160 = −160.
            dx = x - (currentPagerIndex * pageSize);

            if (currentPageIndex == currentPagerIndex) {
                appear = true;
            }

            // The direction is next when an appearing page is scrolled with a decreasing position
            // or a leaving page with an increasing one.
            if ((appear && x < oldx) || (!appear && x > oldx)) {
                isNext = true;
            }
            else {
                isNext = false;
            }

            containerSize = (int) getBoundsWithoutPadding().size.width;
        }
        else if (x == 0 && y != 0) {

            // The vertical case always uses the index inside the article.
            dy = y - (_currentPage.getIndexInArticle() * pageSize);

            if (currentPageIndex == _currentPage.getIndexInArticle()) {
                appear = true;
            }

            if ((appear && y < oldy) || (!appear && y > oldy)) {
                isNext = true;
            }
            else {
                isNext = false;
            }

            containerSize = (int) getBoundsWithoutPadding().size.height;
        }
        if (_isActivatedParallaxAnimation) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.onParentScrollPositionChanged(dx, dy, centerX, centerY, containerSize, isNext);
            }
        }
    }

    public void setActivatedParallaxAnimation(boolean isActived) {
        _isActivatedParallaxAnimation = isActived;
    }

    public boolean isActivatedParallaxAnimation() {
        return _isActivatedParallaxAnimation;
    }

    public static void logHeap(Class<?> clazz) {

        // Heap figures are divided by 1048576 to give megabytes with two decimals.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        df.setMinimumFractionDigits(2);

        Log.d("PlayerUtils", "debug. =================================");
        Log.d("PlayerUtils", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
        // Runtime figures are divided as longs before formatting, so they print whole megabytes
        // such as 12.00.
        Log.d("PlayerUtils", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
    }

    public ILayoutPager.ComponentStateType getComponentStateType() {
        return _stateType;
    }

    public void updateModel(Page page) {

        boolean isActivatedParallaxAnimation = false;
        // Parallax is enabled only for PUSH page transitions.
        if (AVEDocumentController.getDocumentController().getCurrentDocument().getPageTransitionType() == PageTransition.TransitionType.PUSH) {
            isActivatedParallaxAnimation = true;
        }
        setActivatedParallaxAnimation(isActivatedParallaxAnimation);
        Log.i("LayoutContainer", "updateModel:" + page.getArticleIndex() + ", " + page.getIndexInArticle());
        // A container that already held a model is torn down before it takes the new one.
        if (_stateType != ILayoutPager.ComponentStateType.WaitingModel) {
            destroy();
        }
        _currentPage = page;
        // The detector needs this page's reading motions before any gesture is checked.
        _RMDetector.setReadingMotions(_currentPage.getReadingMotions());
        // Forces the next initPreview to load the new page's preview.
        _isLoadedPreview = false;
        _stateType = ILayoutPager.ComponentStateType.ModelAdded;
    }

    /**
     * Prepares a page before it is shown. It runs initPreview once the parent width and a fit
     * exist, checks whether the background can be reused, refits bounds once they were initialised
     * and subscribes to the article's pagers.
     */
    public void preload(ReaderUtils.SnapDirection direction) {
        Log.i("LayoutContainer", "--Preload page : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        _snapArticleDirection = direction;

        // On the first preload no fit has run yet, so _previewSize is null and the preview waits
        // for a later call.
        if (_parentBounds.size.width != 0 && _previewSize != null) {
            initPreview(false);
        }
        optimizationBackground();
        if (_isInitializedBounds) {
            reinitBounds();
        }
        setParentPagers(getController().getPagers(_currentPage.getArticleIndex()));

        _stateType = ILayoutPager.ComponentStateType.Preloaded;
    }

    public void load() {
        load(getEventWellListener());
    }

    /**
     * Builds every layout element on the calling thread, then starts the worker that loads them.
     * On a build error the state still becomes Loaded but no worker starts, so no loaded callbacks
     * follow.
     */
    public void load(ITouchEventWell eventWell) {
        Log.i("LayoutContainer", "--Load page : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        // on reecoute les notifications de docreadersettings
        ReaderPDFPersistance.getInstance(getContext()).addListener(this);

        List<LayoutElement<?>> layoutElements;
        boolean buildingLEWithSuccess = true;
        try {
            EventWellLayout eventWellLayout = EventWellLayout.getInstance(getContext());
            // The list lock is shared with the worker and unload, so no other thread sees a
            // half-built list.
            synchronized (_layoutElements) {
                _layoutElements.clear();
                // Spread backgrounds go first, so they are added first as children and draw
                // beneath the page elements.
                layoutElements = buildSpreadBackground();
                _layoutElements.addAll(layoutElements);
                layoutElements = buildLayoutElement();
                _layoutElements.addAll(layoutElements);
                // On initialise la bound pour chaque LE et on le met l'event wellLayout en premier dans
                // le receptor d'event
                for (LayoutElement<?> layoutElement : _layoutElements) {
                    layoutElement.initBounds();

                    // Each element's touch listener is placed ahead of eventWell, so elements get
                    // touches before the container.
                    eventWellLayout.addViewToReceiveEventsBeforeView(layoutElement.getEventWellListener(), eventWell);
                }
            }
        } catch (Exception e) {
            Log.e("LayoutContainer", e.toString());
            e.printStackTrace();
            buildingLEWithSuccess = false;
        }

        updateBounds();

        if (buildingLEWithSuccess) {
            performFinishedLECreated(_layoutElements);

            _layoutContainerLoadThread = new LayoutContainerOnlyLoadThread(_layoutElements);
            // Priority 4 is one below Java's normal 5, leaving the UI thread ahead of the loads.
            _layoutContainerLoadThread.setPriority(4);
            _layoutContainerLoadThread.start();
        }

        _stateType = ILayoutPager.ComponentStateType.Loaded;
    }

    public void onPageTransitionStart() {
        // Cancels element loading and interrupts the worker. The worker's sleep or wait then
        // throws, so remaining loads are skipped; an interrupt during the wait also skips the
        // loaded listeners and onStart.
        for (LayoutElement<?> layoutElement : _layoutElements) {
            layoutElement.cancelLoading();
        }
        if (_layoutContainerLoadThread != null) {
            _layoutContainerLoadThread.interrupt();
        }
    }

    /**
     * Removes and destroys every element, stops listening to settings and refits the bounds for
     * the given snap direction. The page model stays, so load can run again.
     */
    public void unload(ReaderUtils.SnapDirection direction) {
        if (_currentPage != null) {
            Log.i("LayoutContainer", "--Unload page : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
        }
        _snapArticleDirection = direction;
        _isOnStartCalled = false;
        _isStarted = false;
        removeBottomOffset();

        // on ne doit plus ecouter les notifications de docreadersettings
        ReaderPDFPersistance.getInstance(getContext()).removeListener(this);
        removeView(_readingMotionMask);

        _onCatchEventWellListeners.clear();
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                removeView(layoutElement);
                layoutElement.destroyWithPersistence();
            }
            _layoutElements.clear();
            _isLEAdded = false;
        }

        reinitBounds();

        _stateType = ILayoutPager.ComponentStateType.Unloaded;
    }

    /**
     * Clears the preview, resets the start flags and drops the pager subscriptions while keeping
     * the elements in place; updateModel calls it before taking a new model.
     */
    public void destroy() {

        if (_currentPage != null) {
            Log.i("LayoutContainer", "--Destroy page : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
        }

        if (_bakcgroundLoadThread != null) {
            _bakcgroundLoadThread.interrupt();
        }
        setPreviewBitmap(null);

        _isOnStartCalled = false;
        _isStarted = false;
        _isLoadedPreview = false;
        _isLEAdded = false;
        setParentPagers(null);

        _stateType = ILayoutPager.ComponentStateType.Destroyed;
    }

    /**
     * Shows a still image while elements load, only for PDF documents. A flag blocks reloads
     * unless forceAdaptLoadedImage is true, and the white background is set either way.
     */
    public void initPreview(boolean forceAdaptLoadedImage) {

        if (forceAdaptLoadedImage || !_isLoadedPreview) {

            if (AVEDocumentController.getDocumentController().getCurrentDocument().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                // Preview
                if (_currentPage != null) {
                    if (_currentPage.getPreview() != null) {
                        // A preview entry may name several files, which are split and joined side
                        // by side to the preview size.
                        List<String> thumbnails = SpreadHelper.splitString(_currentPage.getPreview());

                        // Only an image extension on the first file counts as a usable preview;
                        // otherwise the thumbnail is tried.
                        if (thumbnails.get(0).endsWith(".jpg") || thumbnails.get(0).endsWith(".png")) {
                            Bitmap thumbnailBitmap = SpreadHelper.concatBitmaps(_documentController.getDocumentPath() + "/", thumbnails, _previewSize);
                            setPreviewBitmap(thumbnailBitmap);
                            _isLoadedPreview = true;
                        }
                    }

                    // Si pas de Preview on essaye thumbnail
                    if (!_isLoadedPreview && _currentPage.getThumbnail() != null) {

                        // The thumbnail fallback uses no extension check.
                        List<String> thumbnails = SpreadHelper.splitString(_currentPage.getThumbnail());

                        Bitmap thumbnailBitmap = SpreadHelper.concatBitmaps(_documentController.getDocumentPath() + "/", thumbnails, _previewSize);
                        setPreviewBitmap(thumbnailBitmap);
                        _isLoadedPreview = true;
                    }
                }
            }
        }
        _backGroundThumbView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Creates one element per description in the page model; descriptions the factory returns null
     * for are skipped. Each element receives the current visible rect immediately.
     */
    private List<LayoutElement<?>> buildLayoutElement() {
        List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();

        // On creer les layout element correspondant a l'element layout element description
        for (LayoutElementDescription layoutElementDescription : _currentPage.getLayoutElements()) {

            LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementDescription, getContext());

            if (layoutElement != null) {
                layoutElement.setLayoutContainerParent(this);
                layoutElements.add(layoutElement);
                layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
            }

        }

        return layoutElements;
    }

    /**
     * Only spreads get background elements: one for the whole spread when it has no sub-pages,
     * otherwise one per sub-page placed at that page's x offset.
     */
    private List<LayoutElement<?>> buildSpreadBackground() {
        List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();

        if (_currentPage instanceof Spread) {
            Page subPage;
            LayoutElement<?> background;
            Constants.Point pOrigin;

            // Spread sans pages : on utilise le model
            if (((Spread) _currentPage).getPages().isEmpty()) {
                subPage = _currentPage.clone();
                pOrigin = new Constants.Point(0, 0);

                // A file name containing ".pdf" anywhere selects a PDF element; any other name
                // becomes an image background.
                if (subPage.getFileName().contains(".pdf")) {
                    background = buildLEPDFForSpread(getContext(), (Spread) _currentPage, subPage, pOrigin);
                    layoutElements.add(background);
                } else {
                    isZaveJPGBackground = true;
                    background = buildLEImageForSpread(getContext(), (Spread) _currentPage, subPage, pOrigin);
                    layoutElements.add(background);
                }

            } else {
                // Sinon on utilise les pages du Spread
                for (int subPageIndex = 0; subPageIndex < ((Spread) _currentPage).getPages().size(); subPageIndex++) {

                    subPage = ((Spread) _currentPage).getPages().get(subPageIndex);

                    pOrigin = new Constants.Point(((Spread) _currentPage).getOffsetXForPageAtIndex(subPageIndex), 0);

                    if (subPage.getFileName().contains(".pdf")) {
                        background = buildLEPDFForSpread(getContext(), (Spread) _currentPage, subPage, pOrigin);
                        layoutElements.add(background);
                    } else {
                        isZaveJPGBackground = true;
                        background = buildLEImageForSpread(getContext(), (Spread) _currentPage, subPage, pOrigin);
                        layoutElements.add(background);
                    }
                }
            }
        }

        return layoutElements;
    }

    /**
     * When the spread has jpg or png preview files, the PDF is drawn only once zoomed in, and the
     * preview covers the unscaled view.
     */
    private LayoutElement<?> buildLEPDFForSpread(Context context, Spread spread, Page subPage, Constants.Point pOrigin) {
        LayoutElement<?> background;

        // Gestion de la preview
        List<String> thumbnails = SpreadHelper.splitString(spread.getPreview());
        boolean hasPreviewFiles = false;

        background = LayoutElementFactory.createLEPDF(spread, subPage, this, context, pOrigin);
        if (thumbnails != null && thumbnails.get(0) != null && (thumbnails.get(0).endsWith(".jpg") || thumbnails.get(0).endsWith(".png"))) {
            hasPreviewFiles = true;
        }

        ((LEPDF) background).setOnlyWhenScaled(hasPreviewFiles);

        ((LEPDF) background).onParentVisibleRectChange(_visibleRect, _parentBounds);

        return background;
    }

    private LayoutElement<?> buildLEImageForSpread(Context context, Spread spread, Page subPage, Constants.Point pOrigin) {

        Constants.Size spreadSize = spread.getSize();
        // The frame is stored as fractions of the spread. Example: a 2000×1400 spread with a
        // 1000×1400 page at x 1000 gives origin (0.5, 0) and size (0.5, 1).
        Constants.Size pSize = new Constants.Size(subPage.getSize().width / spreadSize.width, subPage.getSize().height / spreadSize.height);

        Constants.Rect relativeBounds = new Constants.Rect(new Constants.Point(pOrigin.x / spreadSize.width, pOrigin.y / spreadSize.height), pSize);

        // LayoutElementDescription
        LEImageDescription imageDesc = new LEImageDescription();

        imageDesc.setRelativeFrame(relativeBounds, spreadSize);
        imageDesc.setIsButton(false);
        imageDesc.setFullScreen(false);
        imageDesc.setTransparentInLayout(false);
        imageDesc.setFileName(subPage.getFileName());
        imageDesc.setCellBackgroundColor(0);
        imageDesc.setPanZoom(false);

        FileSource fileSource = new FileSource();
        fileSource.setFileName(AVEDocumentController.getDocumentController().getDocumentPath() + "/" + subPage.getFileName());
        fileSource.setType(Constants.FileSourceType.File);

        // Prepare LayoutElement
        LEImage layoutElement = new LEImage(getContext(), LEImage.LEImageType.Background);

        // LayoutElement model setting
        layoutElement.setLayoutElementDescription((LayoutElementDescription) imageDesc.clone());

        // Parameter setting
        layoutElement.setLayoutContainerParent(this);
        // The image is loaded only after a zoom.
        layoutElement.setLoadOnlyAfterScale(true);

        layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);

        return layoutElement;
    }

    /**
     * Finds the page's first PDF description and compares its ID with the background shown before.
     * A missing or matching background clears the force-load flag.
     */
    private void optimizationBackground() {

        boolean findedFirstPDF = false;
        LEPDFDescription lastBackground = null;
        LEPDFDescription newBackground = null;

        if (_optimisationBackground != null) {
            // Recuperation de la description du background precedent
            lastBackground = _optimisationBackground.getLayoutElementDescription();
        }

        // The loop runs over every description, but the flag keeps only the first PDF match.
        for (LayoutElementDescription layoutELementDesc : _currentPage.getLayoutElements()) {
            if (layoutELementDesc instanceof LEPDFDescription && findedFirstPDF == false) {
                findedFirstPDF = true;
                newBackground = (LEPDFDescription) layoutELementDesc;
            }
        }

        // Si la page a un Background
        // et que le precedent est different ou le precedent est null
        if (newBackground != null && (lastBackground == null || !newBackground.getID().contentEquals(lastBackground.getID()))) {
            AVEDocumentController.getDocumentController().getCurrentDocument().getDocumentType();
        }
        else {
            _forceLoadBackground = false;
        }
    }

    /**
     * Runs on the background thread and requires _optimisationBackground to be set.
     */
    protected void loadBackground() {
        _forceLoadBackground = false;

        _optimisationBackground.initBounds();
        _optimisationBackground.load();
        _optimisationBackground.preloadTiles();
    }

    /**
     * Removing before adding lets the same view be added again, since Android rejects adding a
     * view that still has a parent; the background ends up as the last, topmost child.
     */
    protected void addBackground() {

        // Suppression du background en cours d'afichage
        removeView(_optimisationBackground);

        // Ajout du nouveau Background
        addView(_optimisationBackground);
        _optimisationBackground.invalidate();

        _loadedBackground = true;
    }

    /**
     * When the elements are not yet added, this only records the start, and the worker's final
     * runnable starts them later.
     */
    public void onStart() {
        _isStarted = true;

        synchronized (_layoutElements) {
            if (_isLEAdded && !_isOnStartCalled) {
                for (LayoutElement<?> layoutElement : _layoutElements) {
                    layoutElement.onStart();
                }
                _isOnStartCalled = true;
            }
        }
    }

    public void onPause() {
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.onPause();
            }
        }
    }

    public void onResume() {
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.onResume();
            }
        }
    }

    public void addDebugReadingMotions(List<ReadingZone> readingZones) {
    }

    public void setDebugReadingMotion(Constants.Rect rz) {
    }

    public void setDebugDetectReadingMotions(ReadingZone rz) {
    }

    public void showMask(List<Constants.Rect> relativeRectsClip, ReadingMotionDescription readingMotionDescription) {
    }

    public void removeMask() {
        // The mask is removed only while it is attached.
        if (_readingMotionMask.getDisplayStateType() == DisplayStateType.ADDED) {
            _readingMotionMask.removeFromParentView();
        }
    }

    public void enableQualityMask() {
        _readingMotionMask.getDisplayStateType();
    }

    public void disableQualityMask() {
        if (_readingMotionMask.getDisplayStateType() == DisplayStateType.ADDED) {
            _readingMotionMask.disableQuality();
        }
    }

    public void reinitBounds() {
        initBounds(_parentBounds);
    }

    /**
     * Resets to the fitted layout: parent-sized bounds at zoom 1, then padding from the display
     * mode, then the snap edge. A parent with zero width or height leaves everything unchanged
     * apart from the marker step.
     */
    public void initBounds(Constants.Rect parentBounds) {

        if (parentBounds.size.width > 0 && parentBounds.size.height > 0) {

            _parentBounds = parentBounds;
            getParentBoundsInScreenUpdate();

            _bounds.origin.x = 0;
            _bounds.origin.y = 0;
            _bounds.size.width = _parentBounds.size.width;
            _bounds.size.height = _parentBounds.size.height;
            _scale = 1;
            _isOriginalSize = true;

            // Padding needs the page model, so it is skipped before updateModel.
            if (_bounds.size.width == 0 || _currentPage == null) {
            } else {
                computePadding();
            }

            // si on snap a droite : c'est l'origine (_bounds.origin.x) qui va servir
            if (_snapArticleDirection.equals(ReaderUtils.SnapDirection.RIGHT)) {
                // Aligns the right edges. Example: bounds width 2400 in a 1200 parent gives origin
                // x −1200.
                _bounds.origin.x = -1.0 * (_bounds.size.width - _parentBounds.size.width);
            }
            else if (_snapArticleDirection.equals(ReaderUtils.SnapDirection.BOTTOM)) {
                // on centre verticalement en laissant afficher le bas
                _bounds.origin.y = -1.0 * (_bounds.size.height - _parentBounds.size.height);
            }

            updateBounds();

            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.initBounds();
            }
            _isInitializedBounds = true;
        }

        if (_parentBounds.size.width > 0) {
            // on se sert des _parentBounds pour initialiser les markers, il faut les avoir pour les initialiser
            ((LayoutPagerPage) this.getParent()).initMarkerChannels();
        }
    }

    protected void computePadding() {

        // The display mode comes from the user setting only when the menu bar has item 2, then
        // from the document, and finally falls back to smart fit centred.
        ReaderPDFPersistance readerPDFPersistance = ReaderPDFPersistance.getInstance(getContext());

        Constants.PageDisplay pageDisplayMode = Constants.PageDisplay.PageDisplayDefault;

        if (_documentController.getCurrentDocument().getMenuBar().containsItem(2)) {
            pageDisplayMode = readerPDFPersistance.getPageDisplay();
        }

        if (pageDisplayMode == null || pageDisplayMode == Constants.PageDisplay.PageDisplayDefault) {
            pageDisplayMode = _documentController.getCurrentDocument().getPageDisplay();
        }

        if (pageDisplayMode == null || pageDisplayMode == Constants.PageDisplay.PageDisplayDefault) {
            pageDisplayMode = Constants.PageDisplay.PageDisplaySmartFitCenter;
        }

        // Reset first so that only the smart fit spread branch can enable snapping.
        _spreadCanSnap = false;
        switch (pageDisplayMode) {
            case PageDisplayFill:
                computePaddingDisplayFill();
                break;
            case PageDisplayFit:
                computePaddingDisplayFit();
                break;
            case PageDisplaySmartFitCenter:
                computePaddingSmartFit(true);
                break;
            case PageDisplaySmartFit:
                computePaddingSmartFit(false);
                break;
            case PageDisplaySmartFill:
                computePaddingSmartFill();
                break;
        }
        // Each variant sets the fit scale, paddings and preview size and may resize _bounds; the
        // padding is then applied to the view.
        applyPadding();
    }

    /**
     * Left and top are the scaled paddings, while right and bottom take whatever remains beside
     * the scaled page. Example: width 1080, page 800 at fit 1.2 (960 px) and left 60 give right
     * 60.
     */
    public void applyPadding() {
        int left = (int) Math.round(_pageHorizontalPadding * _scale);
        int right = (int) (Math.round(_bounds.size.width) - Math.round(_currentPage.getSize().width * _screenFitScale * _scale) - left);

        int top = (int) Math.round(_pageVerticalPadding * _scale);
        int bottom = (int) (Math.round(_bounds.size.height) - Math.round(_currentPage.getSize().height * _screenFitScale * _scale) - top);

        setPadding(left, top, right, bottom);
    }

    /**
     * Fills the screen according to the document's best layout size. Plain fit is used when no
     * layout size exists and the page ratio is within half to double the screen ratio, or when the
     * layout covers the page.
     */
    private void computePaddingSmartFill() {

        double pageWidth = _currentPage.getSize().width;
        double pageHeight = _currentPage.getSize().height;
        double screenRatio = 1 * _bounds.size.width / _bounds.size.height;
        double pageRatio = 1 * pageWidth / pageHeight;

        LayoutDescription layoutDescription = _documentController.getCurrentDocument().getBestLayout(getContext());
        double layoutWidth = layoutDescription.getSize().width;
        double layoutHeight = layoutDescription.getSize().height;

        // The ands bind first: (no layout size and ratio in range) or (layout at least as large as
        // the page). Example: screen ratio 0.6 accepts page ratios between 0.3 and 1.2.
        if ((layoutWidth == 0 || layoutHeight == 0) && (pageRatio < 2 * screenRatio) && (pageRatio > (screenRatio / 2)) || ((layoutWidth >= pageWidth) && (layoutHeight >= pageHeight))) {
            computePaddingDisplayFit();
        } else if (layoutHeight > 0) {
            if (layoutHeight < layoutWidth) {

                // Calcul du scale factor
                _screenFitScale = _bounds.size.height * 1.0f / layoutHeight;

                double newWidth = _screenFitScale * pageWidth;
                double newHeight = _screenFitScale * pageHeight;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);
                _pageVerticalPadding = 0;
                _pageHorizontalPadding = (_parentBounds.size.width - newWidth) / 2;
                double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;

                _bounds.size.height = newHeight;
                _bounds.size.width = newGlobalPageWidth;

            } else {

                // Calcul du scale factor
                _screenFitScale = _bounds.size.width * 1.0f / layoutWidth;

                double newWidth = _screenFitScale * pageWidth;
                double newHeight = _screenFitScale * pageHeight;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);

                double newTheoricalLayoutHeight = layoutHeight * _screenFitScale;

                _pageVerticalPadding = _bounds.size.height - newTheoricalLayoutHeight;
                _pageHorizontalPadding = 0;
                double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;
                double newGlobalPageHeight = newHeight + 2 * _pageVerticalPadding;

                _bounds.size.height = newGlobalPageHeight;
                _bounds.size.width = newGlobalPageWidth;
            }

        } else {

            // With no layout height, a layout narrower than the bounds sets the content width.
            // Example: layout 800 in bounds and parent of 1000 give scale 0.8 and horizontal
            // padding 100.
            if (layoutWidth < _bounds.size.width) {

                // Calcul du scale factor
                _screenFitScale = 1.0f * layoutWidth / _bounds.size.width;

                double newWidth = layoutWidth;
                double newHeight = _screenFitScale * pageHeight;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);

                _pageVerticalPadding = 0;
                _pageHorizontalPadding = (_parentBounds.size.width - newWidth) / 2;
                double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;

                _bounds.size.height = newHeight;
                _bounds.size.width = newGlobalPageWidth;
            }
            else {
                // PageDisplayFill
                computePaddingDisplayFill();
            }
        }
    }

    /**
     * Plain fit is used unless the parent is portrait and the page is a spread with at least one
     * sub-page. In that case pages are laid out side by side and snapping is allowed.
     */
    private void computePaddingSmartFit(boolean isCentered) {

        if (_bounds.size.width != 0) {

            if ((_parentBounds.size.width > _parentBounds.size.height) || !(_currentPage instanceof Spread) || ((Spread) _currentPage).getPages().size() <= 0) {
                computePaddingDisplayFit();
            }
            else {

                _spreadCanSnap = true;

                _bounds.origin.x = 0;
                _bounds.origin.y = 0;

                // Cas des articles contenant des spread

                // Taille de la premiere page
                Constants.Size firstPageSize = ((Spread) _currentPage).getPages().get(0).getSize();
                double firstPageWidth = firstPageSize.width;
                double firstPageHeight = firstPageSize.height;

                // Sizing follows the first sub-page. When it is wider than the parent by ratio,
                // each page takes a full parent width. Example: parent 1000×1600 and page 800×1000
                // give scale 1.25, height 1250, padding 175 and width 2000 for two pages.
                if ((firstPageSize.width / firstPageSize.height) > (_parentBounds.size.width / _parentBounds.size.height)) { // Fit width

                    double newPageWidth = _parentBounds.size.width * ((Spread) _currentPage).getPages().size();

                    _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newPageWidth, false);
                    _screenFitScale = _parentBounds.size.width / firstPageWidth;
                    double newPageHeight = _screenFitScale * firstPageHeight;

                    _pageVerticalPadding = (_bounds.size.height - newPageHeight) / 2;
                    _pageHorizontalPadding = 0;

                    _bounds.size.height = _parentBounds.size.height;
                    _bounds.size.width = newPageWidth;

                } else { // Fit height

                    double newPageHeight;

                    // Fits the height. Centred mode splits the leftover width evenly; the other
                    // mode puts all of it on the left, so the first page ends at the parent's
                    // right edge. Example: parent 1000×1600 and page 600×1000 give scale 1.6 and
                    // width 960, so padding is 20 centred or 40 otherwise.
                    if (isCentered) {
                        newPageHeight = _bounds.size.height;
                        _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) newPageHeight, false);
                        _screenFitScale = newPageHeight / firstPageHeight;
                        double newFirstPageWidth = _screenFitScale * firstPageWidth;

                        _pageVerticalPadding = 0;
                        _pageHorizontalPadding = (_parentBounds.size.width - newFirstPageWidth) / 2;

                        double newGlobalPageWidth = _screenFitScale * ((Spread) _currentPage).getSize().width + 2 * _pageHorizontalPadding;

                        _bounds.size.height = newPageHeight;
                        _bounds.size.width = newGlobalPageWidth;
                    }
                    else {
                        newPageHeight = _bounds.size.height;
                        _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) newPageHeight, false);
                        _screenFitScale = newPageHeight / firstPageHeight;
                        double newFirstPageWidth = _screenFitScale * firstPageWidth;

                        _pageVerticalPadding = 0;
                        _pageHorizontalPadding = _parentBounds.size.width - newFirstPageWidth;

                        double newGlobalPageWidth = _screenFitScale * ((Spread) _currentPage).getSize().width + 2 * _pageHorizontalPadding;

                        _bounds.size.height = newPageHeight;
                        _bounds.size.width = newGlobalPageWidth;
                    }
                }
            }
        }
    }

    /**
     * Covers the bounds with no padding: one axis matches and the other overflows. Example: bounds
     * 1000×1500 with page 800×1600 fit the width at scale 1.25 and grow the height to 2000.
     */
    protected void computePaddingDisplayFill() {

        if (_bounds.size.width != 0) {

            double pageWidth = _currentPage.getSize().width;
            double pageHeight = _currentPage.getSize().height;

            // RAZ des paddings
            _pageVerticalPadding = 0;
            _pageHorizontalPadding = 0;
            // RAZ des origines
            _bounds.origin.x = 0;
            _bounds.origin.y = 0;

            _screenFitScale = 1;

            if ((_bounds.size.width / _bounds.size.height) > (pageWidth / pageHeight)) {
                // Fit Width

                double newPageWidth = _bounds.size.width;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newPageWidth, false);
                _screenFitScale = newPageWidth / pageWidth;
                double newPageHeight = _screenFitScale * pageHeight;

                _bounds.size.height = newPageHeight;
                _bounds.size.width = newPageWidth;

            }
            else {
                // Fit Height
                double newPageHeight = _bounds.size.height;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) newPageHeight, false);

                _screenFitScale = newPageHeight / pageHeight;
                double newPageWidth = _screenFitScale * pageWidth;

                _bounds.size.height = newPageHeight;
                _bounds.size.width = newPageWidth;
            }
        }
    }

    /**
     * Fits the whole page inside the bounds without changing their size, and padding absorbs the
     * leftover. Example: bounds 1200×1000 and page 600×800 give scale 1.25, page width 750 and
     * horizontal padding 225.
     */
    private void computePaddingDisplayFit() {

        if (_bounds.size.width != 0) {

            double pageWidth = _currentPage.getSize().width;
            double pageHeight = _currentPage.getSize().height;

            // RAZ des paddings
            _pageVerticalPadding = 0;
            _pageHorizontalPadding = 0;

            _screenFitScale = 1;

            if ((_bounds.size.width / _bounds.size.height) > (pageWidth / pageHeight)) {
                // Fit Height
                double newPageHeight = _bounds.size.height;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) newPageHeight, false);

                _screenFitScale = newPageHeight / pageHeight;
                double newPageWidth = _screenFitScale * pageWidth;

                _pageHorizontalPadding += (_bounds.size.width - newPageWidth) / 2;

            }
            else {
                // Fit Width
                double newPageWidth = _bounds.size.width;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newPageWidth, false);

                _screenFitScale = newPageWidth / pageWidth;
                double newPageHeight = _screenFitScale * pageHeight;

                _pageVerticalPadding = (_bounds.size.height - newPageHeight) / 2;
            }
        }
    }

    /**
     * Pushes _bounds to the view: margins and size go into the existing layout params, the visible
     * rect is recomputed for the elements, and padding and a relayout follow on the UI thread. The
     * parent is then asked to check markers.
     */
    public void updateBounds() {

        // Set layout params position.
        int x = (int) Math.round(_bounds.origin.x);
        int y = (int) Math.round(_bounds.origin.y);
        int width = (int) Math.round(_bounds.size.width);
        int height = (int) Math.round(_bounds.size.height);

        // The current params are edited in place and must be FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams ();
        params.width = width;
        params.height = height;
        params.setMargins(x, y, 0, 0);

        // Update visibleRect.
        _visibleRect.origin.x = Math.max(0, -_bounds.origin.x - this.getPaddingLeft());
        _visibleRect.origin.y = Math.max(0, -_bounds.origin.y - this.getPaddingTop());
        _visibleRect.size.width = Math.min(_parentBounds.size.width, getBoundsWithoutPadding().size.width);
        _visibleRect.size.height = Math.min(_parentBounds.size.height, getBoundsWithoutPadding().size.height);

        int nbLE = _layoutElements.size();
        for (int i = 0; i < nbLE; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
        }

        // Off the main thread, padding and relayout are deferred to the handler, while the margins
        // above are already set.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyPadding();
            requestLayout();
        }
        else {
            _safeHandler.post(requestLayoutRunnable);
        }

        ((LayoutPagerPage)this.getParent()).checkMarkers();
    }

    public void endGesture(ITouchEventWell.GestureType type) {

        // Detection is skipped on single taps and while an animated reading motion is running.
        if (type.equals(ITouchEventWell.GestureType.SingleTapUp) || ReadingMotionNavigator.getInstance().isRunning()) {
            // We don't allow to detect reading motion during animation.
            return;
        }

        // Reading motions are looked for only while zoomed away from the fitted size.
        if (!_isOriginalSize) {
            detectReadingMotion();
        }
    }

    protected void detectReadingMotion() {
        // construction de la zone courante
        _pageRectForRMRecycle.origin.x = _bounds.origin.x;
        _pageRectForRMRecycle.origin.y = _bounds.origin.y;
        _pageRectForRMRecycle.size.width = getContentWidth();
        _pageRectForRMRecycle.size.height = getContentHeight();
        _paddingForRMRecycle.width = this.getPaddingLeft();
        _paddingForRMRecycle.height = this.getPaddingTop();
        _RMDetector.detectReadingMotion(this, _pageRectForRMRecycle, _parentBounds, _paddingForRMRecycle);
    }

    public void touchUp() {
        // A needed snap restarts the snap animation; otherwise, once no animation runs, fast PDF
        // rendering is turned off.
        if (!_animationsManager.animationIsAlreadySnapping() && animationShouldSnap()) {
            _animationsManager.stopAnimationSnap();
            _animationsManager.startAnimationSnap(0, 0);
        } else if (!_animationsManager.isRunning()) {
            enablePDFFastRender(false);
        }
    }

    /**
     * Snapping applies only to spreads that allow it, when the setting is on and the view is not
     * zoomed. It also needs the current page's start to be more than 1 px from the scroll
     * position. Example: a page at model x 800 with fit 1.25 starts at 1000, so origin −980 is 20
     * off and snaps.
     */
    public boolean animationShouldSnap() {

        boolean shouldSnap = false;

        if (_currentPage instanceof Spread) {

            boolean snapIsOn;
            if (ReaderPDFPersistance.getInstance(getContext()).isSnapActivated() && _spreadCanSnap && !isScaled())
                snapIsOn = true;
            else
                snapIsOn = false;

            double pagePosition = ((Spread) _currentPage).getXPositionForPage(getCurrentPageIndexInSpread()) * _screenFitScale;

            double currentPosition = -getBounds().origin.x;
            boolean isOffPosition;
            if (Math.abs(pagePosition - currentPosition) > 1) {
                isOffPosition = true;
            }
            else {
                isOffPosition = false;
            }

            if (snapIsOn == true && isOffPosition == true) {
                shouldSnap = true;
            }

        }

        return shouldSnap;
    }

    /**
     * Strictly above 1, so the fitted size counts as not scaled.
     */
    public boolean isScaled() {
        return (_scale > 1);
    }

    public boolean currentSpreadCanSnap() {
        return _spreadCanSnap;
    }

    /**
     * Returns the spread page under the parent's centre; _currentPage must be a Spread. Example:
     * with a 1000-px parent and 1000-px pages, offset 400 puts the centre at 900 (page 0) and
     * offset 600 at 1100 (page 1).
     */
    public int getCurrentPageIndexInSpread() {

        int currentPageIndex = -1;
        List<Page> pages = ((Spread) _currentPage).getPages();
        double pageWidth;
        double limitLeft;
        double limitRight;
        int currentPosition = 0;

        Page thePage;
        for (int i = 0; (currentPageIndex < 0) && (i < pages.size()); i++) {

            thePage = pages.get(i);
            pageWidth = thePage.getSize().width * _scale * _screenFitScale;

            limitLeft = currentPosition - getParentBounds().size.width / 2;
            limitRight = currentPosition + pageWidth - getParentBounds().size.width / 2;

            // Equality at a limit matches neither page, and with no match the result falls back to
            // 0.
            if (-1 * _bounds.origin.x > limitLeft && -1 * _bounds.origin.x < limitRight) {
                currentPageIndex = i;
            }

            // Page starts are truncated to whole pixels as they accumulate.
            currentPosition = (int) (currentPosition + pageWidth);
        }

        if (currentPageIndex >= ((Spread) _currentPage).getPages().size()) {
            currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
        }

        if (currentPageIndex < 0) {
            currentPageIndex = 0;
        }

        return currentPageIndex;
    }

    /**
     * Tile work is paused and resumed only on PDF elements; other elements are left alone.
     */
    public void stopPDFTile() {
        int nbLE = _layoutElements.size();
        for (int i = 0; i < nbLE; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof LEPDF) {
                ((LEPDF) layoutElement).stopTile();
            }
        }
    }

    public void resumePDFTile() {
        int nbLE = _layoutElements.size();
        for (int i = 0; i < nbLE; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof LEPDF) {
                ((LEPDF) layoutElement).resumeTile();
            }
        }
    }

    /**
     * Switches PDF elements between fast and full-quality rendering; touchUp turns fast rendering
     * off once motion ends.
     */
    public void enablePDFFastRender(boolean enable) {
        int nbLE = _layoutElements.size();
        for (int i = 0; i < nbLE; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof LEPDF) {
                ((LEPDF) layoutElement).enableFastRender(enable);
            }
        }
    }

    /**
     * Asks the detector whether a reading motion covers the given point, using a fresh page rect
     * each call; the result is false when no detector exists.
     */
    public boolean isAvailableReadingMotion(Constants.Point point) {
        boolean isHandledRM = false;
        if (_RMDetector != null) {

            // construction de la zone courante
            Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
            isHandledRM = _RMDetector.detectReadingMotion(this, pageRect, point, new Constants.Size(this.getPaddingLeft(), this.getPaddingTop()));
        }
        return isHandledRM;
    }

    // /////////////////////////////////////////////////////
    // Interface pour les event wellLayout

    public interface OnCatchEventWellListener {
        void onCatchBeginGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection orientation);

        void onCatchEndGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection orientation);
    }

    public void addOnCatchEventWellListener(OnCatchEventWellListener listener) {
        _onCatchEventWellListeners.add(listener);
    }

    public void removeOnEventWellListener(OnCatchEventWellListener listener) {
        _onCatchEventWellListeners.remove(listener);
    }

    public void performCatchBeginGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection orientation) {
        // Listeners are called in registration order; changing the list from inside a callback
        // would break the iteration.
        for (OnCatchEventWellListener onCatchUpEventWellListener : _onCatchEventWellListeners) {
            onCatchUpEventWellListener.onCatchBeginGesture(gesture, orientation);
        }
    }

    public void performCatchEndGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection orientation) {
        for (OnCatchEventWellListener onCatchUpEventWellListener : _onCatchEventWellListeners) {
            onCatchUpEventWellListener.onCatchEndGesture(gesture, orientation);
        }
    }

    // /////////////////////////////////////////////////////
    // Interface pour les listener de size changed

    public void setOnSizeListener(OnSizeListener onSizeListener) {
        _onSizeListener = onSizeListener;
    }

    /**
     * Passes the live _bounds object, which keeps changing after the call.
     */
    public void performSizeChanged(boolean isOriginalSize, Constants.Rect bounds) {
        if (_onSizeListener != null) {
            _onSizeListener.onSizeChanged(isOriginalSize, bounds);
        }
    }

    // /////////////////////////////////////////////////////
    // Interface pour les listener de loading

    public void addOnLoadingListener(OnLoadingListener onLoadingListener) {
        synchronized (_onLoadingListener) {
            // Equal listeners are added only once.
            if (!_onLoadingListener.contains(onLoadingListener)) {
                _onLoadingListener.add(onLoadingListener);
            }
        }
    }

    public void removeAllOnLoadingListener() {
        synchronized (_onLoadingListener) {
            _onLoadingListener.clear();
        }
    }

    public void removeOnLoadingListener(OnLoadingListener onLoadingListener) {
        synchronized (_onLoadingListener) {
            _onLoadingListener.remove(onLoadingListener);
        }
    }

    protected void performFinishedLECreated(List<LayoutElement<?>> layoutElements) {
        // Listeners run while the lock is held, so a callback must not add or remove loading
        // listeners, because the list is being iterated.
        synchronized (_onLoadingListener) {
            for (OnLoadingListener onLoadingListener : _onLoadingListener) {
                onLoadingListener.onFinishedLECreated(this, layoutElements);
            }
        }
        // on se sert des _parentBounds pour initialiser les markers, il faut les avoir pour les initialiser
        ((LayoutPagerPage) this.getParent()).initMarkerChannels();
    }

    protected void performFinishedLELoading(List<LayoutElement<?>> layoutElements) {
        // Called on the UI thread from the worker's final runnable, after every element has
        // finished or the wait ran out.
        synchronized (_onLoadingListener) {
            for (OnLoadingListener onLoadingListener : _onLoadingListener) {
                onLoadingListener.onFinishedLELoading(this, layoutElements);
            }
        }
        // on se sert des _parentBounds pour initialiser les markers, il faut les avoir pour les initialiser
        ((LayoutPagerPage) this.getParent()).initMarkerChannels();
    }

    /**
     * Same dispatch pattern for the unload, preload and load stages; none of these three is called
     * here.
     */
    protected void performFinishedUnloading() {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener onLoadingListener : _onLoadingListener) {
                onLoadingListener.onFinishedUnloading(this);
            }
        }
    }

    protected void performFinishedPreloading() {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener onLoadingListener : _onLoadingListener) {
                onLoadingListener.onFinishedPreloading(this);
            }
        }
    }

    protected void performFinishedLoading() {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener onLoadingListener : _onLoadingListener) {
                onLoadingListener.onFinishedLoading(this);
            }
        }
    }

    @Override
    public void onReaderSettingsChanged(ReaderPDFPersistance settings, boolean needFullRefresh) {
        // A maximum lowered below the current zoom pulls the zoom back down at once.
        if (settings.getZoomMaxValue() < _scale) {
            refreshScaleFactor();
        }

        // Turning snapping on may snap an off-position spread immediately.
        if (settings.isSnapActivated()) {
            touchUp();
        }
    }

    // //////////////////////////
    // LayoutElementSyncLoadListener

    @Override
    public void onLoadingEnd(SyncLoadLayoutElement<?> sender) {
        decrPDFLoadedSync();
    }

    // //////////////////////////
    // SyncLoading

    public void decrPDFLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading--;
            // Only the step down to zero wakes the waiting worker.
            if (_nbrLESyncLoading == 0) {
                _lockSyncLoading.notify();
            }
        }
    }

    public void incrLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading++;
        }
    }

    /**
     * Waits until the slow-element count reaches zero or the limit passes. It returns false only
     * when interrupted, so a timeout still returns true and is only logged.
     */
    public boolean waitLELoadedSync(int maxLoadingInMillisec) {
        boolean timedOut = false;
        boolean notInterrupted = true;
        // A limit of zero or less skips waiting entirely and counts as timed out.
        if (maxLoadingInMillisec > 0) {
            final long startTime = System.currentTimeMillis();
            // This runnable wakes the waiter once the limit has passed on the handler's clock. Each
            // wait also ends when the time left by the wall clock has passed, so a wake-up that
            // comes before the limit by that clock is not the last one.
            Runnable timeOutNotify = new Runnable() {
                @Override
                public void run() {
                    synchronized (_lockSyncLoading) {
                        _lockSyncLoading.notify();
                    }
                }
            };
            _safeHandler.postDelayed(timeOutNotify, maxLoadingInMillisec);
            try {
                synchronized (_lockSyncLoading) {
                    while (_nbrLESyncLoading != 0 && !timedOut) {
                        // Waits at most the time left, but never 0, since wait(0) would block with
                        // no limit. Example: limit 3000 with 2999.5 ms gone waits 1 ms.
                        _lockSyncLoading.wait(Math.max(1, maxLoadingInMillisec - (System.currentTimeMillis() - startTime)));
                        // Recomputed after every wake-up, so early notifies loop back while
                        // elements remain and time is left.
                        timedOut = (System.currentTimeMillis() - startTime) > maxLoadingInMillisec ? true : false;
                    }
                }
            } catch (InterruptedException e) {
                Log.w("LayoutContainer", "waitLELoadedSync interrupted : " + e.toString());
                notInterrupted = false;
            }
        }
        else {
            timedOut = true;
        }
        if (timedOut) {
            Log.w("LayoutContainer", "waitLELoadedSync Timed Out after " + maxLoadingInMillisec + " ms");
        }
        return notInterrupted;
    }

    /**
     * Called by the worker before it registers any element.
     */
    public void initLELoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading = 0;
        }
    }
}
