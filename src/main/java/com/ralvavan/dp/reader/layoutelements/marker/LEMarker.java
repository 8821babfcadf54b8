/*
 * Paints a marker with its description's color and tracks which part of the marker lies inside the
 * parent's visible area. It runs the description's actions when it is told the marker was
 * activated or deactivated. If either request arrives before a description is set, a flag records
 * it and setLayoutElementDescription replays it. Markers sort by their order position, and start
 * and end positions are stored for callers.
 */
package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;
import android.graphics.Rect;

import com.ralvavan.dp.reader.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

public class LEMarker extends LayoutElement<LEMarkerDescription> implements Comparable<LEMarker> {

	private static final boolean DEBUG_TRIGGER = false;

	/**
	 * Sort key read by compareTo; -1 means not yet assigned.
	 */
	private int _orderPosition = -1;

	private int _startPosition = -1;
	private int _endPosition = -1;

	/**
	 * Flags for activate or deactivate requests made while the description was null, replayed once
	 * a description arrives.
	 */
	private boolean _shouldTriggerActivateAction = false;
	private boolean _shouldTriggerDeactivateAction = false;

	/**
	 * Visible part in the marker's own coordinates; it stays empty until the first
	 * onParentVisibleRectChange.
	 */
	private Rect _currentVisibleRect = new Rect();

	public LEMarker(Context context) {
		super(context);
	}

	@Override
	public void load() {
		setBackgroundColor(_layoutElementDescription.getColor());
	}

	@Override
	public void preload() {
	}

	@Override
	public void destroy() {
		// With the description cleared, later trigger calls are stored as pending instead of
		// running actions.
		_layoutElementDescription = null;
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return null;
	}

	@Override
	public void setOnActionListener(AveActionListener actionListener) {
		super.setOnActionListener(actionListener);
	}

	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
		super.onParentVisibleRectChange(visibleRect, parentRect);
		
		// Converts the parent's visible origin into local coordinates, clamped at 0 and rounded.
		// For example, a visible x of 300 and a bounds x of 200 give 100.
		int visibleX = (int) (Math.max(0, visibleRect.origin.x + -_bounds.origin.x) +0.5f);
		int visibleY = (int) (Math.max(0, visibleRect.origin.y + -_bounds.origin.y) + 0.5f);

		// The value named left is the right edge: the local end of the parent viewport, capped at
		// the marker width. With the numbers above, a parent width of 500 and a width of 400 give
		// min(600, 400) = 400.
		double left = Math.min(visibleRect.origin.x + -_bounds.origin.x + parentRect.size.width, _bounds.size.width);
		double top = Math.min(visibleRect.origin.y + -_bounds.origin.y + parentRect.size.height, _bounds.size.height);

		_currentVisibleRect.set(visibleX, visibleY, (int) (left +0.5f), (int) (top +0.5f));
	}

	public boolean isVisibleFromParentRect() {
		// Rect.isEmpty is true when right <= left or bottom <= top, which happens once the
		// viewport has moved past the marker.
		return !_currentVisibleRect.isEmpty();
	}

	public void trigerActivatedMarker() {
		if (_layoutElementDescription != null) {
			// Cleared before the actions run, so an earlier deferred request is not replayed again
			// later.
			_shouldTriggerActivateAction = false;

			for (AveActionDescription action : _layoutElementDescription.getAllAveActions()) {
				performOnAveAction(action);
			}
		} else {
			// description not set yet: trigger once it is
			_shouldTriggerActivateAction = true;
		}
	}

	public void trigerDeactivatedMarker() {
		if (_layoutElementDescription != null) {
			_shouldTriggerDeactivateAction = false;
			for (AveActionDescription action : _layoutElementDescription.getOnLeaveMarkerActions()) {
				performOnAveAction(action);
			}
		} else {
			// description not set yet: trigger once it is
			_shouldTriggerDeactivateAction = true;
		}
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);

		// Pending requests replay in a fixed order: activate first, then deactivate.
		if (_shouldTriggerActivateAction) {
			trigerActivatedMarker();
		}

		if (_shouldTriggerDeactivateAction) {
			trigerDeactivatedMarker();
		}
	}

	public int getOrderPosition() {
		return _orderPosition;
	}

	public void setOrderPosition(int orderPosition) {
		this._orderPosition = orderPosition;
	}

	public int getStartPosition() {
		return _startPosition;
	}

	public void setStartPosition(int startPosition) {
		this._startPosition = startPosition;
	}

	public int getEndPosition() {
		return _endPosition;
	}

	public void setEndPosition(int endPosition) {
		this._endPosition = endPosition;
	}

	@Override
	public int compareTo(LEMarker another) {
		// Ascending by order position, so markers still at -1 sort before positioned ones.
		return ((Integer) _orderPosition).compareTo(((Integer) another.getOrderPosition()));
	}

}
