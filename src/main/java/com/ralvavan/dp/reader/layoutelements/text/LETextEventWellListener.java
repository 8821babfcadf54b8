package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Gesture listener of a rich text. The text's web view handles its own touches and hands them to
 * the reader through this reference (see
 * {@link com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch#setLayoutElementEventWellRef}); the
 * text claims no gesture of the reader.
 */
public class LETextEventWellListener extends LayoutElementEventWellListener<LEText> {

	public LETextEventWellListener(LEText layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point p) {
		// Gestures handed to the reader go on to the elements and containers below the text.
		return false;
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
		return false;
	}
}
