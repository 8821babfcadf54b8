package com.ralvavan.dp.reader.model.actions;

/**
 * Marker action with no data beyond its type, 806.
 */
public class AveActionShowOverlayFullScreen extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	public AveActionShowOverlayFullScreen() {
		super(AveActionDescription.ACTION_TYPE_SHOWOVERLAYFULLSCREEN);
	}
}
