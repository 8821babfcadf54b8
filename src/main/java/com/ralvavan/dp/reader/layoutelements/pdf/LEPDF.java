/*
 * Shows one PDF page through a tiled view that fills the element. Tiles come from a data source
 * built from the description's file path, page index and optional source rect. load runs one of
 * three paths: it force-loads the view at zero size when there are neither bounds nor a relative
 * frame, postpones when only the bounds are missing, or loads at once. A postponed load is started
 * by initBounds on a background thread. Parent scrolls and size changes recompute the visible rect
 * passed to the tile view, gestures pause or notify the view, and the first tiles-loaded event is
 * forwarded to the sync-load listener.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.tile.Tile;
import com.ralvavan.dp.reader.layoutelements.pdf.lib.FoxitPDFTileDataSource;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TilePDFDataSource;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

/**
 * A class representing a layout element pdf.<br>
 * This kind of layout element overrides the background color (make it transparent). And when you use {@link #setPDFBackgroundColor(int)}, it will change the tile background color.
 * 
 */
public class LEPDF extends SyncLoadLayoutElement<LEPDFDescription> implements LayoutContainer.OnCatchEventWellListener, PDFTileView.TileViewLoadListener {

	private PDFTileView _pdfView;
	/**
	 * Set by load when bounds are not yet known; initBounds consumes it and starts the postponed
	 * load.
	 */
	private boolean _hasToLoad = false;
	private LEPDFEventWellListener _gestureListener;
	/**
	 * One reused Rect, in local pixels, passed to the tile view each time the visible area is
	 * recomputed.
	 */
	private Rect _pdfViewVisibleRect;

	/**
	 * Constructor with one parameter.
	 * 
	 * @param context the context
	 */
	public LEPDF(Context context) {
		super(context);

		_gestureListener= new LEPDFEventWellListener(this);
		_pdfViewVisibleRect = new Rect();
		
		_pdfView = new PDFTileView(context);
		_pdfView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Stays white until performLoading applies the description's background color.
		_pdfView.setTileBackroundColor(Color.WHITE); // will be set with pdf file and library result
		
		// This element receives the tiles-loaded event; onTilesLoaded forwards it.
		_pdfView.setOnTilesLoadedListener(this);
		addView(_pdfView);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Skipped until a non-zero parent rect and a visible rect are known. Clipping uses the
		// view's real width and height rather than the bounds size.
		if (_currentParentRect != null && _currentParentRect.size.width != 0 && _currentParentRect.size.height != 0 && _currentVisibleRect != null) {
			int visibleX = (int) (Math.max(0, _currentVisibleRect.origin.x + -_bounds.origin.x) +0.5f);
			int visibleY = (int) (Math.max(0, _currentVisibleRect.origin.y + -_bounds.origin.y) + 0.5f);
	
			double left = Math.min(_currentVisibleRect.origin.x + -_bounds.origin.x + _currentParentRect.size.width, getWidth());
			double top = Math.min(_currentVisibleRect.origin.y + -_bounds.origin.y + _currentParentRect.size.height, getHeight());
	
			_pdfViewVisibleRect.set(visibleX, visibleY, (int) (left +0.5f), (int) (top +0.5f));
			_pdfView.setVisibleRect(_pdfViewVisibleRect);
		}
	}

	public void setPDFBackgroundColor(int color) {
		_pdfView.setTileBackroundColor(color);
	}

	@Override
	public void initBounds() {
		super.initBounds();
		// Runs only when load was postponed and the bounds are now known.
		if (_hasToLoad && !_bounds.isEmpty()) {
			defaultVisibleRect();
			// Original size is the bounds divided by _scale, rounded; for example, a width of 600
			// at scale 2 gives 300.
			_pdfView.setOriginalSize((int) ((_bounds.size.width) / _scale + 0.5f), (int) ((_bounds.size.height) / _scale + 0.5f));
			// The postponed load runs performLoading, including data source creation and tile
			// preload, off the calling thread.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					performLoading();
				}
			});
			// MIN_PRIORITY + 3 is 4, one below Thread.NORM_PRIORITY.
			thread.setPriority(Thread.MIN_PRIORITY + 3);
			thread.start();
			// Cleared so a later initBounds call does not start a second load.
			_hasToLoad = false;
		}
	}

	@Override
	public void setLayoutElementDescription(final LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);
		defaultVisibleRect();
	}

	private void defaultVisibleRect() {
		// Assumes the whole element is visible and shifts only for a negative origin. For example,
		// an x of -50 and a width of 300 give left 50 and right 350.
		int left = (int) (Math.max(0, -_bounds.origin.x) + 0.5f);
		int top = (int) (Math.max(0, -_bounds.origin.y) + 0.5f);
		int rightVisible = (int) (left + _bounds.size.width +0.5f);
		int bottomVisible = (int) (top + _bounds.size.height +0.5f);
		_pdfViewVisibleRect.set(left, top, rightVisible, bottomVisible);
		_pdfView.setVisibleRect(_pdfViewVisibleRect);
	}

	public void setPDFFile(String fullPath, int pageIndex) {
		// Builds a new description from the current one and sets the file, page and white
		// background. Nothing is loaded here; the values are read at the next load.
		_layoutElementDescription = new LEPDFDescription(_layoutElementDescription);
		_layoutElementDescription.setBackgroundColor(Color.WHITE);
		_layoutElementDescription.setFileName(fullPath);
		_layoutElementDescription.setPageIndex(pageIndex);
	}

	private void performLoading() {

		// May run on the initBounds background thread or on the thread that called load.
		setPDFBackgroundColor(_layoutElementDescription.getBackgroundColor());
		TilePDFDataSource dataSource = LEPDF.getDataSource(_layoutElementDescription, this);
		if (dataSource != null) {
			_pdfView.setDataSource(dataSource);
		}

		preloadTiles();
	}

	@Override
	public synchronized void load() {

		setVisibility(getDPVisibility() ? View.VISIBLE : View.INVISIBLE);
		_pdfView.forceRenderOutside(isAnimated());
		
		// With no bounds and no relative frame, the view is force-loaded at size 0 x 0 with high
		// priority.
		if (_bounds.isEmpty() && (_layoutElementDescription.getRelativeFrame() == null || _layoutElementDescription.getRelativeFrame().isEmpty())) {
			_hasToLoad = false;
			_pdfView.forceLoad(1, 0, 0, Tile.HIGH_PRIORITY);
			return;
		} else if (_bounds.isEmpty()) {
			Log.v("AFDPLEPdf", " load pdf postpone. LEPDF is waiting to know its bounds.");
			// Waits for initBounds to start the load.
			_hasToLoad = true;
			return;
		}

		performLoading();
	}

	@Override
	public void preload() {

	}

	@Override
	public void cancelLoading() {
		_pdfView.cancelAllLoadings();
	}

	@Override
	public void destroy() {
		// Unregisters from the parent container's event well and releases the tile view's
		// resources.
		_parentLayoutContainer.removeOnEventWellListener(this);
		_pdfView.unbindAllRessources();
	}

	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
		super.onParentVisibleRectChange(visibleRect, parentRect);

		// Same clipping as onSizeChanged, but capped at the bounds size instead of the view size.
		int leftVisible = (int) (Math.max(0, visibleRect.origin.x + -_bounds.origin.x) +0.5f);
		int topVisible = (int) (Math.max(0, visibleRect.origin.y + -_bounds.origin.y) + 0.5f);

		double left = Math.min(visibleRect.origin.x + -_bounds.origin.x + parentRect.size.width, _bounds.size.width);
		double top = Math.min(visibleRect.origin.y + -_bounds.origin.y + parentRect.size.height, _bounds.size.height);

		_pdfViewVisibleRect.set(leftVisible, topVisible, (int) (left +0.5f), (int) (top +0.5f));
		_pdfView.setVisibleRect(_pdfViewVisibleRect);
	}

	public void stopTile() {
		_pdfView.pauseTileLoading();
	}

	public void resumeTile() {
		_pdfView.resumeTileWithoutDelay();
	}

	public void enableFastRender(boolean enable) {
		_pdfView.enableFastRender(enable);
	}

	@Override
	public void onCatchBeginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		// Tile loading is paused only for scale gestures; the end of the gesture is reported
		// through onCatchEndGesture.
		if (type.equals(ITouchEventWell.GestureType.Scale)) {
			_pdfView.pauseTileLoading();
		}
	}

	@Override
	public void onCatchEndGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		if (type.equals(ITouchEventWell.GestureType.ScrollHorizontal) || type.equals(ITouchEventWell.GestureType.ScrollVertical)) {
			_pdfView.onEndScrollGesture();
		} else if (type.equals(ITouchEventWell.GestureType.Scale)) {
			_pdfView.onEndScaleGesture();
		}
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _gestureListener;
	}

	@Override
	public void setBackgroundColor(int color) {
		Log.w("LEPDF", "background color in layout element pdf shouldn't be set!");
		Log.w("LEPDF", "use setPDFBackgroundColor() instead");
		// The argument is ignored and the element stays transparent; the page color goes through
		// setPDFBackgroundColor.
		super.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setOnlyWhenScaled(boolean b) {
		_pdfView.setOnlyWhenScaled(b);
	}

	/**
	 * Renders the region (0, 0, 1024, 1024) of the page at the given scale with no callback host.
	 * Returns null when the data source is null or rendering throws.
	 */
	public static Bitmap getThumb(LEPDFDescription description, float scale) {
		Bitmap bitmap = null;
		final TilePDFDataSource dataSource = getDataSource(description, null);
		if (dataSource != null) {
			try {
				bitmap = dataSource.getBitmap(description.getPageIndex(), scale, new Rect(0, 0, 1024, 1024));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		return bitmap;
	}

	public static TilePDFDataSource getDataSource(LEPDFDescription description, View hostForCallback) {
		RectF srcRect = null;
		// set source rect
		if (description.getSrcRect() != null && !description.getSrcRect().isEmpty()) {
			srcRect = Constants.convertToAndroidRect(description.getSrcRect());
		}

		return new FoxitPDFTileDataSource(hostForCallback, description.getFilePath(), description.getPageIndex(), srcRect);
	}

	public void preloadTiles() {

		// set priority according to visibility
		int tileloadpriority = Tile.HIGH_PRIORITY;
		// Hidden elements still preload, but at low priority.
		if (!getDPVisibility()) {
			tileloadpriority = Tile.LOW_PRIORITY;
		}

		_pdfView.forceLoad(1, (int) ((_bounds.size.width) / _scale + 0.5f), (int) ((_bounds.size.height) / _scale + 0.5f), tileloadpriority);
	}
	
	/**
	 * The argument is ignored; the tile view keeps this element as its listener, as set in the
	 * constructor.
	 */
	public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener) {
		// do nothing
	}

	@Override
	public void onTilesLoaded(PDFTileView tileview) {
		// Detaching the listener makes onLoadingEnd fire once: later tile loads no longer reach
		// this element.
		tileview.setOnTilesLoadedListener(null);
		_syncLoadListener.onLoadingEnd(this);
	}

	@Override
	protected void onLEAnimationStart() {
		
	}
	
	@Override
	protected void onLEAnimationEnd() {
		
	}

}
