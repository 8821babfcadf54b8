package com.ralvavan.dp.reader.model.actions;

/**
 * An action that can be written as the XML of an action element, for instance to hand it to the
 * JavaScript of a web view.
 */
public interface IAveActionXML {

	/** Returns the action as an XML action element. */
	public String getXML();
}
