package com.ralvavan.dp.reader.model.actions;

/**
 * Marker action with no data beyond its type, 819.
 */
public class AveActionStopAnimation extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	public AveActionStopAnimation() {
		super(AveActionDescription.ACTION_TYPE_STOPANIMATION);
	}
}
