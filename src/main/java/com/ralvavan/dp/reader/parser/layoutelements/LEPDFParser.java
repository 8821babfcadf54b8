/*
 * Builds a PDF layout element: the base class handles the pdf root element, and this subclass
 * reads its fileSource and content children. The fileSource child supplies the file source, and
 * the content child supplies an absolute and a relative source rectangle, each stored only when
 * its width and height are both positive.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEPDFParser extends LEParser<LEPDFDescription> {

	@Override
	public LEPDFDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null){
			_layoutElementDescription = new LEPDFDescription();
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (!localName.contentEquals("pdf")) {
			// A fileSource met while an action is being parsed belongs to that action, so it is
			// not taken as the PDF's source.
			if (localName.contentEquals("fileSource") && _actionParser == null) {
				_layoutElementDescription.setFileSource(parserFileSource(attributes));
			}
			else if (localName.contentEquals("content")) {
				float relativex = Constants.parseFloat(attributes.getValue("relativeX"));
				float relativey = Constants.parseFloat(attributes.getValue("relativeY"));
				float relativew = Constants.parseFloat(attributes.getValue("relativeWidth"));
				float relativeh = Constants.parseFloat(attributes.getValue("relativeHeight"));
				// A zero or negative size leaves the relative rectangle unset: relativeWidth 0.5
				// with relativeHeight 0 stores nothing.
				if (relativew > 0 && relativeh > 0) {
					_layoutElementDescription.setSrcRectRelative(new Constants.Rect(relativex, relativey, relativew, relativeh));
				}
				float x = Constants.parseFloat(attributes.getValue("x"));
				float y = Constants.parseFloat(attributes.getValue("y"));
				float w = Constants.parseFloat(attributes.getValue("width"));
				float h = Constants.parseFloat(attributes.getValue("height"));
				// The absolute rectangle is checked on its own, so either rectangle can be set
				// without the other.
				if (w > 0 && h > 0) {
					_layoutElementDescription.setSrcRect(new Constants.Rect(x, y, w, h));
				}
			}
		}
	}
	
}
