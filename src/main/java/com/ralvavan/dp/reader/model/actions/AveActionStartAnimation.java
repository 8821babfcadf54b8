package com.ralvavan.dp.reader.model.actions;

/**
 * Marker action with no data beyond its type, 818.
 */
public class AveActionStartAnimation extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	public AveActionStartAnimation() {
		super(AveActionDescription.ACTION_TYPE_STARTANIMATION);
	}
}
