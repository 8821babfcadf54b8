package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.FloatMath;
import android.util.SparseArray;
import android.view.View;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.layoutelements.image.tile.Tile;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;

public class PDFTileView extends View {

    private static final String TAG = "PDFTileView";
    /**
     * The size of a side of a tile at scale equal to 1. In other words, the size of a tile if the bitmap size is 640x640.
     */
    public static final int TILE_DISPLAY_SIZE = (int) (640 * 0.5);
    /**
     * The size of a side of a tile bitmap.
     */
    public static final int IMG_GENERATION_SIZE = (int) (640 * 0.5);

    /**
     * The data source that allows to generate image at specific location in the pdf page
     */
    private TilePDFDataSource _dataSource;

    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();

    /**
     * Store the zoom level of the last tiles that where resquested to be loaded. Necessary to
     * unload unused tiles
     */
    private float _lastTileZoomLevel = 1.0f;
    /**
     * Store the zoom level of the current requested tiles. Necessary to unload unused tiles
     */
    private float _currentTileZoomLevel = 1.0f;
    /**
     * The width of the curent DisplayView
     */
    private int _localWidth = 0;

    private int _tileBackgroundColor = 0;

    private Rect _currentCrop = new Rect();
    private Rect _targetRect = new Rect();

    private int _originalViewWidth = 0;
    private int _originalViewHeight = 0;

    private boolean _onlyWhenScaled = false;
    private boolean _renderLastZoom;

    private boolean _isTileLoadingEnable = true;

    private boolean _forceRenderOutsideVisible = false;

    /**
     * @param context
     */
    public PDFTileView(Context context) {
        super(context);
        _isTileLoadingEnable = true;
        _fastRender = false;
        _nLoadingTiles = 0;
    }

    public void setDataSource(TilePDFDataSource ds) {
        _dataSource = ds;
        safeInvalidate();
    }

    public void setTileBackroundColor(int color) {
        this._tileBackgroundColor = color;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    public boolean onlyWhenScaled() {
        return this._onlyWhenScaled;
    }
    
    public void forceRenderOutside(boolean forceRender) {
        this._forceRenderOutsideVisible = forceRender;
    }
    
    public boolean willForceRenderOutside() {
        return this._forceRenderOutsideVisible;
    }

    public void setOnlyWhenScaled(boolean onlyWhenScaled) {
        this._onlyWhenScaled = onlyWhenScaled;
    }

    /**
     * @return the contentScale
     */
    float getContentScale() {
        // Requires a non-null source rect with non-zero width; the result is the unscaled view
        // width times the tile zoom per source unit.
        if (_dataSource != null) {
            return (_originalViewWidth * _currentTileZoomLevel / _dataSource.getSrcRect().width());
        }
        return 1.0f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        _localWidth = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Return the corresponding size, withot scale, of a tile, depending on the zoom level
     * @param currentTileZoom2
     * @return
     */
    private float scaledTileSize(float currentTileZoom2) {
        // At zoom 2 a tile covers 320 / 2 = 160 unscaled pixels; at zoom 4 it covers 80.
        return (TILE_DISPLAY_SIZE / currentTileZoom2);
    }

    /**
     * The ratio between the height and the width of the tile view
     */
    public float getTileViewRatio() {
        return 1f;
    }

    private Rect _visibleRect = new Rect();

    public Rect getVisibleRect() {
        return _visibleRect;
    }

    /**
     * Sets the part of the view that is currently visible.
     * @param visibleRect
     */
    public void setVisibleRect(Rect visibleRect) {
        _visibleRect.left = visibleRect.left;
        _visibleRect.top = visibleRect.top;
        _visibleRect.right = visibleRect.right;
        _visibleRect.bottom = visibleRect.bottom;
        safeInvalidate();
    }

    /**
     * The SparseArray that contains the current tiles. Each tile is accessible by an id.
     * See buildTileId().
     */
    private SparseArray<PDFTile> _currentTiles = new SparseArray<PDFTile>();

    ArrayList<Rect> _loadedRects = new ArrayList<Rect>();


    @Override
    public void onDraw(Canvas canvas) {
        if (_dataSource != null && _dataSource.isReady()) {

            // Without an original size the tile grid and the scale divisor would be zero.
            if (_originalViewWidth == 0) {
                return;
            }
            float currentScale = getCurrentScale(true);
            // if no scale and only when scaled, do nothing
            if ((currentScale <= 1f || _currentTileZoomLevel == 1.0f) && _onlyWhenScaled) {
                return;
            }

            // if requested tiles not already loaded, render last tiles (only for 1 render frame)
            if (_renderLastZoom && (!_onlyWhenScaled || _lastTileZoomLevel != 1.0f)) {
                renderRequestZoomLevel(canvas, currentScale, _lastTileZoomLevel);
                safeInvalidate();
            }

            // render tiles at current zoom level
            renderCurrentZoomLevel(canvas, currentScale);

        } else {
            if (_dataSource == null) {
                Log.d(TAG, "datasource has not been set !");
            } else if (_dataSource.isReady() == false) {
                Log.w(TAG, "datasource is Not Ready !");
            }
        }
    }

    /**
     * Render images that belongs to the current display zoom level
     * @param canvas
     * @param currentScale
     */
    private void renderCurrentZoomLevel(Canvas canvas, float currentScale) {
        float curTileX, curTileY;
        boolean tileDone;
        float scaledTileSize = scaledTileSize(_currentTileZoomLevel);
        float currentTileWidth;
        float currentTileHeight;
        PDFTile tile;
        // number of tiles horizontal, no scale !
        int nOfTilesH = (int) FloatMath.ceil(_originalViewWidth * 1f / scaledTileSize);
        // number of tiles vertical, no scale !
        int nOfTilesV = (int) FloatMath.ceil(_originalViewHeight * 1f / scaledTileSize);

        // A missing source rect triggers init and a redraw instead of building tiles with an
        // undefined crop.
        if (_dataSource.getSrcRect() == null) {
            _dataSource.init();
            safeInvalidate();
            return;
        }
        RectF dataSrcRect = _dataSource.getSrcRect();
        // The source rect is rounded to the nearest whole pixel to form the crop passed to new
        // tiles.
        _currentCrop.set((int) (dataSrcRect.left + 0.5f), (int) (dataSrcRect.top + 0.5f), (int) (dataSrcRect.right + 0.5f), (int) (dataSrcRect.bottom + 0.5f));

        // render the tiles
        for (int y = nOfTilesV - 1; y >= 0; y--) {
            for (int x = nOfTilesH - 1; x >= 0; x--) {
                // get the corresponding tile (creation also)
                tile = getTile(_dataSource.getFileName(), _dataSource.getPageIndex(), _currentCrop, x, y, _currentTileZoomLevel);

                float tileScaledSize = scaledTileSize * currentScale;
                // get current tile base coordinates
                curTileX = x * tileScaledSize + 0.5f;
                curTileY = y * tileScaledSize + 0.5f;
                // get current tile width
                currentTileWidth = Math.min(tileScaledSize, getWidth() - (curTileX));
                currentTileHeight = Math.min((tileScaledSize), getHeight() - (curTileY));

                // Optimisation : represent current tile position in tile and target rect
                int left = (int) FloatMath.floor(curTileX);
                int top = (int) FloatMath.floor(curTileY);
                int right = (int) (currentTileWidth + curTileX);
                int bottom = (int) (currentTileHeight + curTileY);
                _targetRect.set(left,top,right,bottom);
                // is the tile visible ?
                boolean isVisible = _forceRenderOutsideVisible || Rect.intersects(_visibleRect, _targetRect);

                if (isVisible && tile != null) {
                    tile.setTargetRect(_targetRect);
                    tile.setDisplayed(true);
                    tileDone = tile.draw(canvas, _targetRect, _isTileLoadingEnable, _fastRender);
                    if (tileDone == true) {
                        // Counts tiles whose draw reported true into the pending-load counter that
                        // onTileLoaded decrements.
                        _nLoadingTiles++;
                    }
                } else {
                    // if not visible, tile does not need to be full loaded
                    if (tile != null) {
                        tile.setDisplayed(false);
                    }
                }
            }
        }
    }

    public void safeInvalidate() {
        // invalidate must run on the main thread; other threads go through postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void renderRequestZoomLevel(Canvas canvas, float currentScale, float requestZommLevel) {
        float curTileX, curTileY;
        float currentTileWidth;
        float currentTileHeight;
        PDFTile tile;
        float scaledTileSize = scaledTileSize(requestZommLevel);
        // number of tiles per line, no scale !
        int nOfTilesH = (int) FloatMath.ceil(_originalViewWidth * 1f / scaledTileSize);
        // number of tiles per columns, no scale !
        int nOfTilesV = (int) FloatMath.ceil(_originalViewHeight * 1f / scaledTileSize);

        // render the tiles
        for (int y = nOfTilesV - 1; y >= 0; y--) {
            for (int x = nOfTilesH - 1; x >= 0; x--) {
                // get the corresponding tile (if exists, becasue of different zoom level)
                tile = getTile(_dataSource.getFileName(), _dataSource.getPageIndex(), x, y, requestZommLevel);
                if (tile == null) {
                    continue;
                }

                float tileScaledSize = scaledTileSize * currentScale;
                // get current tile base coordinates
                curTileX = x * tileScaledSize;
                curTileY = y * tileScaledSize;
                // get current tile width
                currentTileWidth = Math.min(tileScaledSize, getWidth() - (curTileX));
                currentTileHeight = Math.min((tileScaledSize), getHeight() - (curTileY));

                // Optimisation : represent current tile position in tile and target rect
                int left = (int) FloatMath.floor(curTileX);
                int top = (int) FloatMath.floor(curTileY);
                int right = (int) (currentTileWidth + curTileX);
                int bottom = (int) (currentTileHeight + curTileY);
                _targetRect.set(left,top,right,bottom);
                
                // is the tile visible ?
                boolean isVisible = _forceRenderOutsideVisible || Rect.intersects(_visibleRect, _targetRect);
                if (isVisible) {
                    tile.setDisplayed(true);
                    // Passes false so old-level tiles only draw what they hold and never start new
                    // loads.
                    tile.draw(canvas, _targetRect, false, _fastRender);
                } else {
                    // if not visible, tile does not need to be full loaded
                    tile.setDisplayed(false);
                }
            }
        }
    }

    private PDFTile getTile(String fileName, int pageIndex, Rect positionInSource, int hPosition, int vPosition, float currentTileZoom2) {
        int idTile = buildTileId(pageIndex, hPosition, vPosition, currentTileZoom2);
        if (_currentTiles.get(idTile) == null) {
            PDFTile tile = new PDFTile(this, _dataSource, fileName, pageIndex, positionInSource, hPosition, vPosition,
                                       currentTileZoom2, _tileBackgroundColor);
            _currentTiles.put(idTile, tile);
        }
        return _currentTiles.get(idTile);
    }

    private PDFTile getTile(String documentPath, int page, int hPosition, int vPosition, float tileLevel) {
        int tileId = buildTileId(page, hPosition, vPosition, tileLevel);
        return _currentTiles.get(tileId);
    }

    private int _nLoadingTiles = 0;

    public void forceLoad(float scale, int originalViewWidth, int originalViewHeight, int priority) {
        setOriginalSize(originalViewWidth, originalViewHeight);

        boolean hasSizes = true;
        if (originalViewWidth == 0 || originalViewHeight == 0) {
            hasSizes = false;
        }
        // Loading happens only at scale 1; any other scale, or a missing size, reports loaded at
        // once so the listener is always called.
        boolean isAlreadyScaled = scale != 1.0f;

        // cases of return : do nothing
        if ((_onlyWhenScaled && scale == 1f) || isAlreadyScaled || !hasSizes) {
            // no scale
            performTilesLoaded(PDFTileView.this);
            return;
        } else {
            // Low-priority loads report completion immediately and do not wait for tiles.
            if (priority == Tile.LOW_PRIORITY) {
                performTilesLoaded(PDFTileView.this);
            }
            // start loading
            boolean wasLoadingStarted = runForceLoad(scale, originalViewWidth, originalViewHeight, priority);
            if (wasLoadingStarted == false) {
                // if there was no tile load, the callback must still be called
                performTilesLoaded(PDFTileView.this);
            }
        }
    }

    /**
     * Start loading all the tiles
     * Return true if at leat one tile started loading
     * @param originalViewHeight 
     * @param originalViewWidth 
     * @param scale 
     */
    private boolean runForceLoad(float scale, int originalViewWidth, int originalViewHeight, int priority) {
        if (_dataSource == null) {
            return false;
        }
        PDFTile tile;
        boolean loadingStarted = false;

        if (_dataSource.getSrcRect() == null) {
            _dataSource.init();
        }

        // dont do anything if datasource is not valid
        if (_dataSource.getSrcRect() == null) {
            return false;
        }

        // compute current Crop;
        int xPos, yPos;
        RectF dataSrcRect = _dataSource.getSrcRect();
        _currentCrop.set((int) (dataSrcRect.left + 0.5f), (int) (dataSrcRect.top + 0.5f), (int) (dataSrcRect.right + 0.5f), (int) (dataSrcRect.bottom + 0.5f));

        // number of tiles per line, no scale !
        int nOfTilesH = (int) FloatMath.ceil(_originalViewWidth * 1f / scaledTileSize(scale));
        // number of tiles per columns, no scale !
        int nOfTilesV = (int) FloatMath.ceil(_originalViewHeight * 1f / scaledTileSize(scale));

        // start loading the tiles
        loadingStarted = false;
        for (yPos = 0; yPos < nOfTilesV; yPos++) {

            for (xPos = 0; xPos < nOfTilesH; xPos++) {

                // get the corresponding tile (creation also)
                tile = getTile(_dataSource.getFileName(), _dataSource.getPageIndex(), _currentCrop, xPos, yPos, _currentTileZoomLevel);
                if (tile == null) {
                    continue;
                }
                tile.setDisplayed(true);
                if (tile.startLoading(priority)) {
                    loadingStarted = true;
                    _nLoadingTiles++;
                }
            }
        }
        // With nothing to load, the other zoom levels are freed now because no load callback will
        // come.
        if (loadingStarted == false) {
            allTilesLoaded();
        }
        return loadingStarted;
    }

    public void onTileLoaded(PDFTile pdfTile, boolean unloadNonVisible) {
        // Any load finishing with unloadNonVisible set ends the batch and resets the counter, even
        // if other loads are pending.
        _loadedRects.add(pdfTile.getTargetRect());
        _nLoadingTiles--;
        // when force load, test each time _nLoadingTiles to avoid to decrement
        // it when the tile are in partial loading
        if (checkNOfTileLoading() || unloadNonVisible) {
            _nLoadingTiles = 0;
            allTilesLoaded();
        }
    }

    private boolean checkNOfTileLoading() {
        if (_nLoadingTiles == 0) {
            performTilesLoaded(PDFTileView.this);
            return true;
        }
        return false;
    }

    public void onTileLoadingCancelled(PDFTile pdfTile) {
        _nLoadingTiles--;
        if (checkNOfTileLoading()) {
            _nLoadingTiles = 0;
            allTilesLoaded();
        }
    }

    /**
     * Clears loaded rects and disables loading before cancelling, so redraws during the pause
     * start no new loads.
     */
    public void pauseTileLoading() {
        _loadedRects.clear();
        _isTileLoadingEnable = false;
        cancelAllLoadings();
    }

    
    Runnable onEndScaleGestureConfirmed = new Runnable() {

        @Override
        public void run() {
            // The width is re-read only when it still equals the original, so a width set by a
            // gesture is kept.
            if (_localWidth == _originalViewWidth) {
                _localWidth = PDFTileView.this.getWidth();
            }

            _isTileLoadingEnable = true;
            // Recomputes the scale so the tile zoom level follows the final gesture scale.
            getCurrentScale(true);
        }
    };
    
    public void onEndScaleGesture() {
        // Removing the pending run first restarts the 100 ms delay, so repeated end events produce
        // one resume.
        _safeHandler.removeCallbacks(onEndScaleGestureConfirmed);
        
        _safeHandler.postDelayed(onEndScaleGestureConfirmed, 100);
    }
    
    /**
     * To be always synced by post 
     */
    public void resumeTileWithoutDelay() {
        _safeHandler.post(onEndScaleGestureConfirmed);
    }
    
    public void onEndScrollGesture() {
        unloadNonDisplayedTiles();
    }

    public void cancelAllLoadings() {
        PDFTile tile;
        int currentTilesSize = _currentTiles.size();
        for (int i = 0; i < currentTilesSize; i++) {
            tile = _currentTiles.valueAt(i);

            // Only tiles not yet ready are cancelled; ready tiles keep their bitmaps.
            if (tile != null && !tile.isReady()) {
                tile.cancelLoading();
            }
        }
        if (_dataSource != null) {
            _dataSource.allTilesLoaded();
        }
    }

    private float getCurrentScale(boolean refreshZoomLevel) {
        float currentScale;

        // A width within one pixel of the original counts as unscaled, so rounding after a layout
        // pass does not switch the zoom level.
        if (Math.abs(_localWidth - _originalViewWidth) <= 1) {
            _localWidth = _originalViewWidth;
        }

        // Example: view laid out at 1280 wide with an original width of 640 gives a scale of 2,
        // which maps to tile zoom level 2.
        currentScale = 1f * _localWidth / _originalViewWidth;

        if(refreshZoomLevel) {
            float newZoomLevel = getSeuilZoomLevel(currentScale);
            if (newZoomLevel != _currentTileZoomLevel) {
                // Keeps the old level's tiles drawn underneath until the new ones finish loading,
                // so zooming does not flash empty tiles.
                _renderLastZoom = true;
                _lastTileZoomLevel = _currentTileZoomLevel;
                _currentTileZoomLevel = newZoomLevel;

                safeInvalidate();
            }
        }
        return currentScale;
    }

    public void allTilesLoaded() {
        _renderLastZoom = false;
        unloadNonCurrentZoomTiles();
        if (_dataSource != null) {
            _dataSource.allTilesLoaded();
        } else {
            Log.e(TAG, " datasource is null while trying to release memory ... ");
        }
    }

    private void unloadNonCurrentZoomTiles() {
        int index;
        PDFTile tile;
        int currentTilesSize = _currentTiles.size();
        for (index = 0; index < currentTilesSize; index++) {
            tile = _currentTiles.valueAt(index);
            if (tile != null && tile.getTileLevel() != _currentTileZoomLevel) {
                tile.unload();
            }
        }

    }

    private void unloadNonDisplayedTiles() {
        int index;
        int nOfDisplayedTiles = 0;
        PDFTile tile;
        int currentTilesSize = _currentTiles.size();
        for (index = 0; index < currentTilesSize; index++) {
            tile = _currentTiles.valueAt(index);
            if (tile != null) {
                // don't unload tiles at last zoom if diffrent of the current zoom
                if (tile.getTileLevel() != _currentTileZoomLevel && tile.getTileLevel() != _lastTileZoomLevel) {
                    tile.setDisplayed(false);
                }
                if (tile.isDisplayed() == false) {
                    tile.unload();
                } else {
                    nOfDisplayedTiles++;
                }
            }
        }
        // With no tile displayed, all tiles and the data source resources are released.
        if (nOfDisplayedTiles == 0) {
            // everything may be garbaged
            unbindAllRessources();
        }
    }

    private void unloadAllTiles() {
        int index;
        PDFTile tile;

        int currentTilesSize = _currentTiles.size();
        for (index = 0; index < currentTilesSize; index++) {
            tile = _currentTiles.valueAt(index);

            if (tile != null) {
                tile.setDisplayed(false);
                tile.unload();
            }
        }
        // Clearing the array means later draws rebuild tiles from scratch.
        _currentTiles.clear();
    }

    public void unbindAllRessources() {
        cancelAllLoadings();
        if (null != _dataSource) {
            _dataSource.unbindAllRessources();
        } else {
            Log.w(TAG, " unload : data source is null");
        }
        unloadAllTiles();
    }

    public void setOriginalSize(int originalViewWidth, int originalViewHeight) {
        this._originalViewWidth = originalViewWidth;
        this._originalViewHeight = originalViewHeight;
        
        // Posting the resume keeps the size change ordered with gesture callbacks on the handler.
        resumeTileWithoutDelay();
    }

    public int buildTileId(int pageIndex, int xPos, int yPos, float currentTileZoom2) {
        // The id packs the zoom level in units, y from 100, x from 10000 and page from 1000000, so
        // ids stay distinct only while zoom is below 100 and x and y stay below 100. Example: page
        // 2, x 3, y 1, zoom 4 gives 2030104.
        return (int) (currentTileZoom2) + 100 * yPos + 10000 * xPos + 1000000 * pageIndex;
    }

    private TileViewLoadListener _listener;

    public void setOnTilesLoadedListener(TileViewLoadListener listener) {
        this._listener = listener;
    }

    public interface TileViewLoadListener {
        public void onTilesLoaded(PDFTileView source);
    }

    public void performTilesLoaded(PDFTileView source) {
        if (_listener != null) {
            _listener.onTilesLoaded(source);
        }
    }

    /**
     * Picks the tile zoom level: scale up to 1.002 stays at 1, so scales within rounding of 1 keep
     * the base tiles; up to 2 gives 2, above 2 gives 4.
     */
    private int getSeuilZoomLevel(float currentScale) {
        int value = 1;
        if (currentScale > 1.002f && currentScale <= 2f) {
            value = 2;
        } else if (currentScale > 2f) {
            value = 4;
        }
        return value;
    }
    
    private boolean _fastRender = false;
    
    public void enableFastRender(boolean enable) {
        this._fastRender = enable;
        
        safeInvalidate();
    }
}
