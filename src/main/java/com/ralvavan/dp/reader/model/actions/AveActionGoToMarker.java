package com.ralvavan.dp.reader.model.actions;

/**
 * Internal action that scrolls a sub-layout to one of its markers; it is built by the reader when
 * an anchor on a marker is reached, never parsed.
 */
public class AveActionGoToMarker extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	private String _markerId;

	public AveActionGoToMarker() {
		super(AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_MARKER);
	}

	public String getMarkerId() {
		return _markerId;
	}

	public void setMarkerId(String markerId) {
		_markerId = markerId;
	}
}
