/*
 * Groups reader settings as protected fields that this package and subclasses can use: save flags,
 * article and page position, nav-bar detection, reversed reading, guided reading, snap, page
 * display, 2D mode and an integer maximum zoom.
 */
package com.ralvavan.dp.reader.persistance;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Reading parameters at global, document and session level
 * 
 */
public class ReaderSettings
{
    /**
     * These four fields match ReaderPersistance's fields and start from the same values: both save
     * flags true and both indexes 0.
     */
    protected boolean _articleSessionSaved = true;
    protected boolean _lastPageReadSaved = true;
    protected int _articleIndex = 0;
    protected int _pageIndex = 0;

    protected boolean _detectorNavBarActivated = true;
    protected boolean _reversedReading = false;

    protected boolean _guidedReadingActivated;
    protected boolean _snapActivated;
    protected Constants.PageDisplay _pageDisplay;
    protected boolean _is2DMode;
    protected int _zoomMaxValue;

    public static ReaderSettings getGlobal()
    {
        return null;
    }

    public static ReaderSettings getDocument(AVEDocument document)
    {
        return null;
    }

    public static ReaderSettings getSession()
    {
        return null;
    }
}
