package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Gesture listener of a web view element. The {@link WebViewTouch} handles its own touches and
 * hands them to the reader only when another element lies in front of it at the touch point
 * (see {@link com.ralvavan.dp.reader.engine.EventWellLayout#handleEventByAnotherLayoutElement});
 * the web view itself claims no gesture of the reader.
 */
public class LEWebViewEventWellListener extends LayoutElementEventWellListener<LEWebView> {

	public LEWebViewEventWellListener(LEWebView layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point p) {
		// Gestures handed to the reader go on to the elements and containers below the web view.
		return false;
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
		return false;
	}
}
