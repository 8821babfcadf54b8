package com.ralvavan.dp.reader.layoutelements.visitor;

/**
 * Visitor of layout elements (see {@link com.ralvavan.dp.reader.layoutelements.LayoutElement#accept(LayoutElementVisitor)}).
 * Each element kind calls the visit of the sub-interface made for it, when the visitor implements
 * that sub-interface.
 */
public interface LayoutElementVisitor {
}
