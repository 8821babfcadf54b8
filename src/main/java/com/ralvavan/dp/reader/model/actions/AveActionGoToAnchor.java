package com.ralvavan.dp.reader.model.actions;

/**
 * Goes to a named anchor of the document (a spread, a marker of a sub-layout, or a content index).
 */
public class AveActionGoToAnchor extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	private String _anchorName;

	public AveActionGoToAnchor() {
		super(AveActionDescription.ACTION_TYPE_GOTOANCHOR);
	}

	public String getAnchorName() {
		return _anchorName;
	}

	public void setAnchorName(String anchorName) {
		_anchorName = anchorName;
	}
}
