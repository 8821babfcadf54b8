/*
 * Holds one PDF tile, a piece of a page rendered at one zoom and at most 320 pixels wide and high.
 * The constructor or init binds it to a host PDFTileView, a TilePDFDataSource, a page and a source
 * rect. load turns that rect into pixel coordinates and asks the data source for a bitmap, falling
 * back to a fill paint when none comes. onTileLoaded then reports to the host, draw paints the
 * result or starts loading, and recycle clears the state so the object can be initialised again.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.layoutelements.image.tile.Tile;

public class PDFTile extends Tile { 
	   
	private PDFTileView _hostPDFView;
	private int _pageIndex, _horizontalCoord, _verticalCoord; 
	private TilePDFDataSource _dataSource;
	private int _backgroundColor;
	private boolean _canBeRecycle = false;

	/**
	 * paint used to fill the tile when the data source gives no bitmap.
	 */
 
	Paint _colorOnlyMode = null;
  
	/**
	 * Makes the host view repaint with the new tile.
	 */
	private Runnable onTileLoadedRunnable = new Runnable() {
		@Override
		public void run() {
			_hostPDFView.invalidate();
		}
	};
	Paint paintRect = new Paint();
	Paint paintText = new Paint();
	/**
	 * the pageRect position(in page pixel) for this tile (which could be a part of a real tile)
	 */
	private Rect _positionInSource = new Rect();
	/**
	 * Updated to final position after load() method.
	 */
	private Rect _appliedPosition = new Rect();

	private Paint _backgroundPaint = new Paint();

	/**
	 * Bitmap filtering smooths the tile when it is scaled to its target rect; draw skips this
	 * paint while dragging.
	 */
	Paint bitmapDisplayPaint = new Paint();

	public PDFTile() { 
		super(null, null, 1); 
		bitmapDisplayPaint.setAntiAlias(true); 
		bitmapDisplayPaint.setDither(false);
		bitmapDisplayPaint.setFilterBitmap(true); 
		// A tile made this way starts in the cleared state and must be passed to init before use.
		recycle();
	}

	public PDFTile(PDFTileView hostTileView, final TilePDFDataSource dataSource, String documentPath, int page, Rect position, int horizontalPosition, int verticalPosition, float currentPdfTileZoom2, int backgroundColor) {
		super(null, null, currentPdfTileZoom2);
		bitmapDisplayPaint.setAntiAlias(true);
		bitmapDisplayPaint.setDither(false);
		bitmapDisplayPaint.setFilterBitmap(true);

		// high priority for PDF !
		loadingPriority = HIGH_PRIORITY;

		init(hostTileView, dataSource, documentPath, page, position, horizontalPosition, verticalPosition, currentPdfTileZoom2, backgroundColor);
	}

	public void init(PDFTileView hostTileView, final TilePDFDataSource dataSource, String documentPath, int page, Rect position, int horizontalPosition, int verticalPosition, float currentPdfTileZoom2, int backgroundColor) { 
		_dataSource = dataSource;

		_backgroundColor = backgroundColor;

		_backgroundPaint.setColor(_backgroundColor);
		
		_hostPDFView = hostTileView;
	 
		_id = _hostPDFView.buildTileId(page, horizontalPosition, verticalPosition, currentPdfTileZoom2);

		_pageIndex = page;
		_horizontalCoord = horizontalPosition;
		_verticalCoord = verticalPosition; 
		_displayed = false;

		// The rect is copied, not kept by reference, so later changes by the caller do not show up here.
		_positionInSource.set(position); 
	}

	@Override
	public boolean hasLoadingCanceled() {
		return _loadingCanceled;
	}

	/**
	 * ensure that only one thread can load one tile at time
	 */
	@Override
	public synchronized boolean load() throws Exception {
		boolean loaded = false;
		if (_positionInSource.width() > 0 && _positionInSource.height() > 0) {
			float tileScale = _hostPDFView.getTileViewRatio();
			// Each edge is scaled by content scale times tile ratio and rounded, then left and top
			// move 320 pixels per grid step; for example, source left 100, scale 2, ratio 1 and
			// step 1 give 200 + 320 = 520.
			_appliedPosition.left = (int) ((_positionInSource.left * _hostPDFView.getContentScale() * tileScale) + 0.5f) + (_horizontalCoord * 320) ;
			_appliedPosition.top = (int) ((_positionInSource.top * _hostPDFView.getContentScale() * tileScale) + 0.5f) + (_verticalCoord * 320);
			// Right and bottom are capped at 320 pixels past left and top; a source right of 400
			// scales to 800, which stays below 520 + 320 = 840.
			_appliedPosition.right = Math.min((int) ((_positionInSource.right * _hostPDFView.getContentScale() * tileScale) + 0.5f), _appliedPosition.left + 320);
			_appliedPosition.bottom = Math.min((int) ((_positionInSource.bottom * _hostPDFView.getContentScale() * tileScale) + 0.5f), _appliedPosition.top + 320);

			if (_appliedPosition.width() > 0 && _appliedPosition.height() > 0) {

				try {
					// The applied rect doubles as the destination rect, so the data source renders
					// exactly that area at the combined zoom.
					_bitmap = _dataSource.getBitmap(_pageIndex, _hostPDFView.getContentScale() * tileScale, _appliedPosition);
				} catch (Throwable e) {
					Log.e("PdfTile", e.toString());
					// Any Throwable from rendering is logged, the loading is cancelled, and a
					// plain Exception is thrown to the caller.
					cancelLoading();
					throw new Exception("bitmap exception : Couldn't render tile ");
				}

				if (_bitmap == null) {
					// A null bitmap switches the tile to the data source's fill paint, if it
					// offers one.
					_colorOnlyMode = _dataSource.getColorOnlyMode();
				}

				if ((_bitmap != null && !_bitmap.isRecycled()) || _colorOnlyMode != null) {
					loaded = true;
				}
			}
		}
		return loaded;
	}

	/**
	 * if loading was canceled : unload bitmap and invoke error callback<br/>
	 * else : setReady state to true, invoke callback
	 */
	@Override 
	public void onTileLoaded( boolean wasLast) {
		if (hasLoadingCanceled()) {
			_hostPDFView.onTileLoadingCancelled(this);
			unload();
			// The flag is cleared after unloading so the tile can be loaded again later.
			_loadingCanceled = false;
		} else {
			setReady(true);
			_hostPDFView.onTileLoaded(this, wasLast); 
			// The repaint is posted on the UI thread, which needs the host view's context to be an
			// Activity.
			if(_hostPDFView!=null){
				((Activity)_hostPDFView.getContext()).runOnUiThread(onTileLoadedRunnable);
			}
		}
	}
	
	public boolean draw(Canvas canvas, Rect _targetRect,boolean loadIfNeeded,boolean dragging){
		boolean loadingStarted = false;
		if (_colorOnlyMode != null) {
 
			// Fill mode paints the whole target rect and neither loads nor draws a bitmap.
			canvas.drawRect(_targetRect, _colorOnlyMode);
		} else if (!isReady() && loadIfNeeded) {
			loadingStarted = startLoading();
		} else if (isReady()) {
			try {
				if (_backgroundColor != 0) {
					canvas.drawRect(_targetRect, _backgroundPaint);
				}
				Paint bitmapPainttoUse = null;
				// While dragging, a null paint is passed, so no filtering or anti-aliasing is
				// requested.
				if(!dragging){
					bitmapPainttoUse = bitmapDisplayPaint;
				}
				canvas.drawBitmap(_bitmap, null, _targetRect, bitmapPainttoUse);
 				
			} catch (Exception e) {
				Log.e("TileView", "drawBitmap error  : " + e.toString());
				e.printStackTrace();
			}
		} 
		return loadingStarted;
	}
	
	
	
	public void drawDebug(Canvas canvas, Rect _targetRect){
		if (_colorOnlyMode == null) {
			try {
				// Displayed tiles get a translucent green fill and others a translucent red one,
				// each drawn over a red outline.
				if (_displayed) {
					paintRect.setColor(Color.argb(50, 0, 255, 0));
				} else {
					paintRect.setColor(Color.argb(50, 255, 0, 0));

				}
				paintRect.setStrokeWidth(3);
				paintText.setColor(Color.RED);
				paintText.setStrokeWidth(3);
				paintText.setStyle(Paint.Style.STROKE);
				canvas.drawRect(_targetRect, paintText);
				paintRect.setStyle(Paint.Style.FILL);
				canvas.drawRect(_targetRect, paintRect);
			} catch (Exception e) {
				Log.e("TileView", "drawBitmap error  : " + e.toString());
			}

		}
	}
	
	public void setCanBeRecycle(boolean canBeRecycle){
		this._canBeRecycle = canBeRecycle;
	}
	
	public boolean canBeRecycle(){
		return this._canBeRecycle;
	}
	
	/**
	 * Clears host view, data source and geometry so a pooled tile holds no reference to its last
	 * page; it returns itself for chaining.
	 */
	public PDFTile recycle(){
		unload();
		_id = -1;
		 
        _tileLevel = 1;
        _bitmap = null;
        _displayed = false;
        _filePath = null;
        _ready = false;
        _targetRect.setEmpty();
        _compareRect.setEmpty();
        
        _pageIndex = 0;
        _positionInSource.setEmpty();
        _appliedPosition.setEmpty();
        _horizontalCoord = 0;
        _verticalCoord = 0;
        _hostPDFView = null; 
        _dataSource = null;
        _backgroundColor= 0;
        _backgroundPaint.reset();
        _colorOnlyMode = null;
        
        _canBeRecycle = false;
        return this;
	}
	 
}
