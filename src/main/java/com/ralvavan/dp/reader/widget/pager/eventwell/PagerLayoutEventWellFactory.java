/*
 * Picks the event well for a navigation mode: NONE gets a well that ignores gestures, SWIPE, TAB
 * and TAB_OVERLAY share the swipe well, and every other value gets the scroll well.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class PagerLayoutEventWellFactory {

    public static PagerLayoutEventWell getPagerlayoutEventWell(PagerLayout pagerLayout, AVEDocument.NavigationModeType eventType) {
        PagerLayoutEventWell pagerLayoutEventWell = null;
        if (eventType == AVEDocument.NavigationModeType.NONE) {
            pagerLayoutEventWell = new PagerLayoutNoEventWell(pagerLayout);
        } else if (eventType == AVEDocument.NavigationModeType.SWIPE) {
            pagerLayoutEventWell = new PagerLayoutSwipeEventWell(pagerLayout);
        } else if (eventType == AVEDocument.NavigationModeType.TAB) {
            pagerLayoutEventWell = new PagerLayoutSwipeEventWell(pagerLayout);
        } else if (eventType == AVEDocument.NavigationModeType.TAB_OVERLAY) {
            pagerLayoutEventWell = new PagerLayoutSwipeEventWell(pagerLayout);
        } else {
            // Any mode not listed above, including null since only == comparisons are made, falls
            // through to the scroll well.
            pagerLayoutEventWell = new PagerLayoutScrollEventWell(pagerLayout);
        }
        return pagerLayoutEventWell;
    }
}
