/*
 * Abstract provider of PDF page bitmaps: subclasses render a region of a page at a given scale,
 * report readiness and page size, and release resources, while the base keeps the file path, page
 * index and source rectangle that tile views read.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;

public abstract class TilePDFDataSource {
    private String _fileName;
    protected String _filePath = null;
    protected int _pageIndex = 0;
    protected Paint _colorOnlyMode;
    /**
     * Stays null until setSrcRect or a subclass's init fills it; PDFTileView calls init when it
     * reads null here.
     */
    protected RectF _srcRect = null;
    
    public abstract Bitmap getBitmap(int pageIndex, float scale, Rect rect) throws Throwable;
    
    /**
     * Derives the name lazily and caches it; for "/a/b/page.pdf", start is 5 and end is 9, giving
     * "page".
     */
    public String getFileName() {
        if (_fileName == null && _filePath != null) {
            int start = _filePath.lastIndexOf("/") + 1;
            int end = _filePath.lastIndexOf(".");
            // no extension after the last separator: keep the whole name
            if (end < start) {
                end = _filePath.length();
            }
            _fileName = _filePath.substring(start, end);
        }
        return _fileName;
    }

    public void setFilePath(String filePath ) {
        this._filePath = filePath;
    }

    public String getFilePath( ) {
        return this._filePath;
    }
    
    public void setPageIndex(int pageIndex ) {
        this._pageIndex = pageIndex;
    }

    public int getPageIndex( ) {
        return this._pageIndex;
    }
    
    public void setSrcRect(RectF srcRect ) {
        this._srcRect = srcRect;
    }
    
    public RectF getSrcRect() {
        return this._srcRect;
    }
    
    public Paint getColorOnlyMode() {
        return _colorOnlyMode;
    }

    public abstract void allTilesLoaded();
    public abstract void unbindAllRessources();
    /**
     * @return true if the datasource can process
     */
    public abstract boolean isReady();

    public abstract Constants.Size getPageSize(int pageIndex);

    public abstract void init();
}
