package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

/**
 * Visitor of the media elements (sound, video, animated image).
 */
public interface LayoutElementMediaVisitor extends LayoutElementVisitor {

	public void visit(LayoutElementMedia<?> le);
}
