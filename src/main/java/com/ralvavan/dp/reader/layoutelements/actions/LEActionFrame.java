package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * LEActionFrame is a transparent frame that triggers its click actions
 * 
 */
public class LEActionFrame extends LEFrame {

	LEActionFrameEventWellListener _gestureDetector;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public LEActionFrame(Context context) {
		super(context);
		// The listener holds this frame, so it is built once here and the same instance is
		// returned by getEventWellListener.
		_gestureDetector = new LEActionFrameEventWellListener(this);
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription description) {
		super.setLayoutElementDescription(description);
		// Runs after the parent setter so the frame stays transparent whatever colour the
		// description carries.
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Init the layout element frame
	 */
	@Override
	public void load() {
		// Unlike LEFrame.load, no background is applied here, so the frame never draws a fill or
		// gradient.
		setVisibility(getDPVisibility() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Nothing to destroy
	 */
	@Override
	public void destroy() {

	}

	/**
	 * This method is not used by action
	 */
	@Override
	public void onParentVisibleRectChange(Constants.Rect rectVisible, Constants.Rect orgRect) {

	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _gestureDetector;
	}

}
