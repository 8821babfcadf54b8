/*
 * Renders tiles of one PDF page, or of a piece of it, through a PDFContainer. The constructor and
 * setPdfPiece only record the path, page number and optional source rect. init opens the container
 * at most once per instance, and getBitmap opens it again whenever none is held. Opening sets the
 * page size and source rect that the tile system reads, and allTilesLoaded releases the container.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.pdf.PDFContainer;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TilePDFDataSource;
import com.ralvavan.dp.reader.model.Constants;

public class FoxitPDFTileDataSource extends TilePDFDataSource implements TileLoader.TileLoaderObserver {

	private PDFContainer _pdf;

	private Rect _pageSize;

	// datas from constructor
	private String _path;
	private int _pageNumber;
	private RectF _sourceRectF;

	private boolean initializing = false;

	/**
	 * Nothing is opened here, and the host view is not kept.
	 */
	public FoxitPDFTileDataSource(final View hostView, final String filePath, final int pageIndex, final RectF sourceRect) {
		_pageSize = new Rect();
		setPdfPiece(filePath, pageIndex, sourceRect);
	}

	public void setPdfPiece(String path) {
		setPdfPiece(path, 1);
	}

	public void setPdfPiece(String path, int pageNumber) {
		setPdfPiece(path, pageNumber, null);
	}

	public void setPdfPiece(String path, int pageNumber, RectF sourceRect) {
		_path = path;
		_pageNumber = pageNumber;
		_sourceRectF = sourceRect;
	}

	@Override
	public void onTileLoaderWaiting() {
	}

	@Override
	public void init() {
		if (!initializing) {
			initializing = true;
			initPdfPiece();
		}
	}

	private void initPdfPiece() {
		// When a container is already held and _path differs from the current file path, the old
		// container is released before a new one replaces it.
		if (_pdf != null && _path != getFilePath()) {
			Log.w("DataSource", " pdf already created. overwriting pdf instance !");
			_pdf.unbindRessources();
			_pdf = null;
		}
		setFilePath(_path);
		// Page numbers below zero are clamped to 0.
		setPageIndex(Math.max(0, _pageNumber));
		try {
			_pdf = new PDFContainer(getFilePath());
			_pdf.CountPages();
		} catch (Exception e) {
			Log.w("tileDataSource", " Exception while loading pdf! path is : " + _filePath);
			e.printStackTrace();
			return;
		}
		if (!_pdf.isValid()) {
			Log.e("tileDataSource", " pdfContener invalid after loading pdf! path is : " + _filePath);
		} else {
			// The container's page sizes are divided by 100, so _pageSize is in these reduced
			// units, while getPageSize returns the undivided values.
			_pageSize.set(0, 0, _pdf.GetPageSizeX(getPageIndex()) / 100, _pdf.GetPageSizeY(getPageIndex()) / 100);

			if (_sourceRectF != null) {

				setSrcRect(_sourceRectF);
				// a source rect given in relative units is converted to page units
				if (_srcRect.left <= 1 && _srcRect.right <= 1.1f) {
					// Example: on a 600 by 800 page, relative (0.5, 0, 1, 0.5) gives 0.5*600+0.5 =
					// 300.5, truncated to 300, then 0, 600 and 400, so the added 0.5 rounds to
					// nearest.
					_srcRect.left = (int) (_srcRect.left * _pageSize.width() + 0.5f);
					_srcRect.top = (int) (_srcRect.top * _pageSize.height() + 0.5f);
					_srcRect.right = (int) (_srcRect.right * _pageSize.width() + 0.5f);
					_srcRect.bottom = (int) (_srcRect.bottom * _pageSize.height() + 0.5f);
				}
			} else {
				setSrcRect(new RectF(0, 0, _pageSize.width(), _pageSize.height()));
			}
		}
	}

	/**
	 * get a bitmap of the given area of a page
	 * 
	 * @param pageIndex
	 *            index of the page to render
	 * @param scaledZoom
	 *            zoom applied horizontally and vertically
	 * @param dstRect
	 *            area of the scaled page to render
	 * @return the bitmap
	 */
	@Override
	public Bitmap getBitmap(final int pageIndex, final float scaledZoom, final Rect dstRect) throws Throwable {
		if (_pdf == null) {
			initPdfPiece();
		}

		// The tile's left and top are passed negated, which shifts the page so the tile's corner
		// lands at the bitmap origin; the bitmap is dstRect's width by height, with one zoom on
		// both axes.
		return _pdf.getPageBitmap(pageIndex, dstRect.width(), dstRect.height(), scaledZoom, scaledZoom, _pageSize.width(), _pageSize.height(), -dstRect.left, -dstRect.top);
	}

	@Override
	public void allTilesLoaded() {
		unbindAllRessources();
	}

	@Override
	public void unbindAllRessources() {
		if (_pdf != null) {
			_pdf.unbindRessources();
			_pdf = null;
		}
	}

	@Override
	public boolean isReady() {
		// Reports ready as soon as a path is set, even before the container is opened, since
		// getBitmap opens it on demand.
		return (_pdf != null && _pdf.isValid()) || _path != null;
	}

	@Override
	public Constants.Size getPageSize(int pageIndex) {
		return new Constants.Size(_pdf.GetPageSizeX(pageIndex), _pdf.GetPageSizeY(pageIndex));
	}
}
