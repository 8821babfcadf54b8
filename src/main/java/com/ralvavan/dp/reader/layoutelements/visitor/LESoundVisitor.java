package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sound.LESound;

/**
 * Visitor of the sound elements.
 */
public interface LESoundVisitor extends LayoutElementVisitor {

	public void visit(LESound le);
}
