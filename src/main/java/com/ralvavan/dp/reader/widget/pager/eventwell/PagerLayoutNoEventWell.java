/*
 * Event well for the NONE navigation mode: it turns off the layout's default touch handling when
 * built, claims no gesture and leaves every hook empty, so the pager is never moved through this
 * well.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * {@link com.ralvavan.dp.reader.widget.pager.PagerLayout} Event well that handles no gesture
 */
public class PagerLayoutNoEventWell extends PagerLayoutEventWell {

    public PagerLayoutNoEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);

        // Done in the constructor, so the setting applies as soon as the factory creates this
        // well.
        pagerLayout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.NONE;
    }

    @Override
    public ViewGroup getNewLayout() {
        return _pagerLayout;
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
        // Returning false before the base logic runs means no scroll flag is set, no bounds are
        // read and no double-tap runnable is posted.
        return false;
    }

    @Override
    public void actionEventDown() {
        // Do nothing
    }

    @Override
    public void actionEventMoveX(MotionEvent event, int decalX) {
        // Do nothing
    }

    @Override
    public void actionEventMoveY(MotionEvent event, int decalY) {
        // Do nothing
    }

    @Override
    public void actionEventUp() {
        // Do nothing
    }
}
