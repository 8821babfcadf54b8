package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.video.LEVideo;

/**
 * Visitor of the video elements.
 */
public interface LEVideoVisitor extends LayoutElementVisitor {

	public void visit(LEVideo le);
}
