/*
 * Holds one tile of a tiled image: its file path, level, onscreen target rect and decoded bitmap.
 * startLoading queues the tile on the shared TileLoader unless it is canceled. The loader thread
 * then calls load and onTileLoaded, which either marks the tile ready and notifies the host view
 * or unloads it if it was canceled meanwhile. setDisplayed toggles the cancel flag, so hiding a
 * tile makes queued work skip it and showing it allows loading again. draw paints only a ready
 * tile and can request loading when it is not ready.
 */
package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.AFDebugTools.Log;

import java.util.ArrayList;

public class Tile {

	
	/**
	 * TileLoader puts tiles at or above HIGH_PRIORITY at the front of its queue and the rest at
	 * the back.
	 */
	public static int LOW_PRIORITY = 0;
	public static int HIGH_PRIORITY = 1;
	
	protected String _filePath = null;
	private TiledImageView _hostView;
	protected float _tileLevel = 1.0f;
	/**
	 * cancelLoading and setDisplayed(false) set this, and only setDisplayed(true) clears it; while
	 * it is set, startLoading queues nothing and onTileLoaded discards the bitmap.
	 */
	protected boolean _loadingCanceled;
	
	protected boolean _ready = false;
	protected boolean _displayed;
	protected int _id;
	
	protected int loadingPriority = HIGH_PRIORITY;
	/**
	 * Onscreen position of this tile.
	 */
	protected Rect _targetRect = new Rect();
	/**
	 * Scratch rect reused by isNeeded so no Rect is allocated per check.
	 */
	protected Rect _compareRect = new Rect();
	

	protected Bitmap _bitmap;
	
	public Tile(TiledImageView host, String filePath, float level) {

		init(host, filePath, level);
		
	}
	
	public void init(TiledImageView host, String filePath, float level) {
		_filePath = filePath;
		_hostView = host;
		_tileLevel = level;
		// Resets only the displayed flag; ready state, bitmap and cancel flag are left as they
		// were.
		_displayed = false;
	}
	
	public boolean startLoading(int priority) {
		setLoadingPriority(priority);
		return startLoading();
	}
	
	public boolean startLoading() {
		boolean ret = false;
		if(!_loadingCanceled) {
			ret = TileLoader.getInstance().startLoading(this);
			if (ret) {
				// Ready is cleared only when the tile was actually queued; a tile already queued
				// or decoding keeps its state.
				_ready = false;
			}	
		}
		return ret;
	}
	
	public boolean cancelLoading() {
		
		_loadingCanceled = true;
		// Returns false only when the loader reports this tile as the one being decoded right now,
		// which cannot be removed from the queue; otherwise it returns true.
		if (TileLoader.getInstance().isLoading(this)) {
			_ready = false;
			return TileLoader.getInstance().cancel(this);
		}
		return true;
	}
	
	public boolean hasLoadingCanceled() {
		return _loadingCanceled;
	}
	
	public boolean load() throws Exception {
		try {
			// Runs on the loader thread; catching Throwable also covers OutOfMemoryError. The tile
			// is then canceled and a checked exception lets the loader log it and move on.
			_bitmap = BitmapFactory.decodeFile(_filePath);
		} catch (Throwable e) {
			Log.e("imgTiles", e.toString());
			this.cancelLoading();
			throw new Exception("bitmap exception : Couldn't render tile ");
		}

		return (_bitmap != null && !_bitmap.isRecycled()) ;
	}
	
	public void onTileLoaded(boolean isLast) {
		
		// Called by the loader after every attempt, successful or not; a tile canceled during
		// decoding frees its bitmap here.
		if (hasLoadingCanceled()) {
			unload();
		} else {
			setReady(true);

			if (_hostView != null) {
				_hostView.onTileLoaded(this);
				// postInvalidate is used because this runs on the loader thread, not the UI
				// thread.
				_hostView.postInvalidate();
			}
		}
	}
	
	/**
	 * Scales the whole bitmap into targetRect. When the tile is not ready and loadIfNeeded is set,
	 * it only queues loading and draws nothing this frame.
	 */
	public boolean draw(Canvas canvas, Rect targetRect, boolean loadIfNeeded, Paint paint) {
		boolean ret = false;
		if (!isReady() && loadIfNeeded) {
			startLoading();
		}
		else if (isReady()) {
			try {
				canvas.drawBitmap(_bitmap, null, targetRect, paint);
			} catch (Exception e) {
				Log.e("TileView", "drawBitmap error  : "+e.toString());
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	public void unload() {
		_ready = false;
		// The bitmap is recycled only when cancelLoading returns true, so a bitmap is never
		// recycled while the loader is decoding this tile.
		if (this.cancelLoading() && _bitmap != null && !_bitmap.isRecycled()) {
			_bitmap.recycle();
		}
	}

	
	
	public int getLoadingPriority() {
		return loadingPriority;
	}

	public void setLoadingPriority(int loadingPriority) {
		this.loadingPriority = loadingPriority;
	}

	public boolean isDisplayed() {
		return _displayed;
	}

	public void setDisplayed(boolean dd) {
		
		if (dd) {
			_loadingCanceled = false;
		} else {
			_loadingCanceled = true;
		}
		_displayed = dd;
	}

	public void setReady(boolean _ready) {
		this._ready = _ready;
	}

	public float getTileLevel() {
		return _tileLevel;
	}
	
	public boolean isReady() {
		// The flag alone is not enough: the bitmap may be missing or already recycled.
		return _ready && _bitmap != null  && !_bitmap.isRecycled();
	}

	public void setTargetRect(Rect _drawRect) {
		this._targetRect.set(_drawRect);
		this._compareRect.set(_drawRect);
	}

	public Rect getTargetRect() {
		return _targetRect;
	}

	/**
	 * This tile is needed if some its part are on the visible Rect and doesn't
	 * intersect with any of the loadedRects.
	 */
	public boolean isNeeded(ArrayList<Rect> _loadedRects, Rect _visibleRect) {
		// Needed means some visible part is not covered by loaded rects. The visible area of the
		// target is computed, then the overlap with each loaded rect is subtracted. For example, a
		// target of 0,0-100,100 that is fully visible gives 10000; a loaded rect of 0,0-100,60
		// removes 6000, leaving 4000, so the tile is needed. Overlaps are subtracted per loaded
		// rect.
		boolean ret = _targetRect == null;
		if (!ret) {
			// visible and drawRectangle intersection
			_compareRect.set(_targetRect);
			boolean onScreen = _compareRect.intersect(_visibleRect);
			int surfaceToDraw = onScreen ? _compareRect.height() * _compareRect.width() : 0;
			
			//** compare to loadedRects rectangles 
			_compareRect.set(_targetRect);
			// The loop stops as soon as the remaining surface reaches zero; null entries are
			// skipped.
			for (int i = 0; surfaceToDraw > 0 && i < _loadedRects.size(); i++) {
				if (_loadedRects.get(i) != null) {
					if (!_compareRect.intersect(_loadedRects.get(i))) {
						_compareRect.setEmpty();
					}
				}

				surfaceToDraw -= _compareRect.width() * _compareRect.height();
				_compareRect.set(_targetRect);
			}
			ret = surfaceToDraw > 0;
			
		}
		return ret;
		
	}
}
