/*
 * Action of type 802 that carries the target index for the change-content-index action, defaulting
 * to 0.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionChangeContentIndex extends AveActionDescription {
	private static final long serialVersionUID = -3790133429007905607L;
	
	private int index = 0;

	public AveActionChangeContentIndex() {
		super(AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
