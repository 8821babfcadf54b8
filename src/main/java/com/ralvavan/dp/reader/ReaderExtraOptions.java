/*
 * Keeps one process-wide set of reader options, filled from an Android Bundle of launch extras and
 * readable or changeable through getters and setters. readExtras overwrites every field at once,
 * so values set through setters before it runs are lost.
 */
package com.ralvavan.dp.reader;

import android.os.Bundle;

public class ReaderExtraOptions {
    /* Singleton */
    private static ReaderExtraOptions _instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * options live in a static for the life of the process.
     */
    public static ReaderExtraOptions getInstance() {
        if (_instance == null) {
            _instance = new ReaderExtraOptions();
        }

        return _instance;
    }

    /**
     * These defaults apply until readExtras runs: logging and the scroll-bar options are off,
     * while pinch-to-zoom and loading-error display are on.
     */
    private boolean _logEnable = false;
    private String _logFileName = null;
    private boolean _sublayoutScrollBarsEnable = false;
    private boolean _sublayoutScrollBarsAlwaysVisible = false;
    private boolean _richTextScrollBarAlwaysVisible = false;
    private boolean _allowsPinchToZoom = true;
    private boolean _displayLoadingErrors = true;

    /**
     * A key missing from the bundle falls back to the same default as the field initialiser,
     * except the log file name, which becomes null because getString returns null for a missing
     * key. Key strings must match the sender's spelling exactly, and the bundle must not be null.
     */
    public void readExtras(Bundle extra) {
        _logEnable = extra.getBoolean("ExtraOptionLogEnable", false);
        _logFileName = extra.getString("ExtraOptionLogFile");
        _sublayoutScrollBarsEnable = extra.getBoolean("ExtraOptionSubLayoutScrollBarEnable", false);
        _sublayoutScrollBarsAlwaysVisible = extra.getBoolean("ExtraOptionSubLayoutScrollBarAlwaysVisible", false);
        _richTextScrollBarAlwaysVisible = extra.getBoolean("ExtraOptionRichTextScrollBarAlwaysVisible", false);
        _allowsPinchToZoom = extra.getBoolean("ExtraOptionAlloxsPinchToZoom", true);
        _displayLoadingErrors = extra.getBoolean("ExtraOptionDisplayloadingErrors", true);
    }

    public boolean isLogEnable() {
        return _logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        _logEnable = logEnable;
    }

    public String getLogFileName() {
        return _logFileName;
    }

    public void setLogFileName(String logFileName) {
        _logFileName = logFileName;
    }

    /** SubLayoutScrollBars **/
    public boolean isSublayoutScrollBarsEnable() {
        return _sublayoutScrollBarsEnable;
    }

    public void setSublayoutScrollBarsEnable(boolean sublayoutScrollBarsEnable) {
        _sublayoutScrollBarsEnable = sublayoutScrollBarsEnable;
    }

    public boolean isSublayoutScrollBarsAlwaysVisible() {
        return _sublayoutScrollBarsAlwaysVisible;
    }

    public void setSublayoutScrollBarsAlwaysVisible(boolean sublayoutScrollBarsAlwaysVisible) {
        _sublayoutScrollBarsAlwaysVisible = sublayoutScrollBarsAlwaysVisible;
    }

    /** RichTextScrollBar **/
    public boolean isRichTextScrollBarAlwaysVisible() {
        return _richTextScrollBarAlwaysVisible;
    }

    public void setRichTextScrollBarAlwaysVisible(boolean richTextScrollBarAlwaysVisible) {
        _richTextScrollBarAlwaysVisible = richTextScrollBarAlwaysVisible;
    }

    public void setAllowsPinchToZoom(boolean allow) {
        _allowsPinchToZoom = allow;
    }

    public boolean isAllowedPinchToZoom() {
        return _allowsPinchToZoom;
    }

    public void setDisplayLoadingErrors(boolean display) {
        _displayLoadingErrors = display;
    }

    public boolean displayLoadingErrors() {
        return this._displayLoadingErrors;
    }
}
