/*
 * Hide-element action (type 804) carrying one of three display states.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionHideElement extends AveActionDescription {
	private static final long serialVersionUID = -3866174395133362035L;

	public static final int HIDDEN_STATE_DISPLAYED = 0;
	public static final int HIDDEN_STATE_HIDDEN = 1;
	public static final int HIDDEN_STATE_TOGGLED = 2;
	
	/**
	 * Defaults to 0, which is HIDDEN_STATE_DISPLAYED; the setter accepts any int.
	 */
	private int hidden;

	public AveActionHideElement() {
		super(AveActionDescription.ACTION_TYPE_HIDEELEMENT);
	}

	public int getHidden() {
		return hidden;
	}

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}
}
