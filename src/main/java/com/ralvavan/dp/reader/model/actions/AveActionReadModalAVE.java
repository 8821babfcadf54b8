/*
 * Action of type 804 plus 6, that is 810, the read-modal code, with no extra data.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionReadModalAVE extends AveActionDescription {
	private static final long serialVersionUID = 6341847096505163143L;
	public AveActionReadModalAVE() {
		super(AveActionDescription.ACTION_TYPE_READMODALAVE);
	}


}
