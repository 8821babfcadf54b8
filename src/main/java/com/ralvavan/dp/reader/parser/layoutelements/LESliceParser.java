/*
 * Fills one slice description from SAX start-element events: the slice element's chronometer,
 * score and imageCount attributes become integers through Constants.parseInt, and a fileSource
 * element supplies the image list through the inherited parserFileSource. The description is
 * created on the first request and reused for every later event. The parser reports that it does
 * not parse a child layout element.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a slice element: {@code <slice chronometer score imageCount>} with a
 * {@code <fileSource>} that names its images.
 */
public class LESliceParser extends LEParser<LESliceDescription> {

	@Override
	public LESliceDescription getLayoutElementDescription() {
		// Created once; every later call returns the same instance that startElement fills in.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LESliceDescription();
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The base class sees each element first; the checks below match the local name, not the
		// qualified name.
		super.startElement(uri, localName, qName, attributes);

		// Each attribute is set only when present, so a missing one leaves that value of the
		// description as it was.
		if (localName.contentEquals("slice")) {
			if (attributes.getValue("chronometer") != null) {
				_layoutElementDescription.setChronometer(Constants.parseInt(attributes.getValue("chronometer")));
			}
			if (attributes.getValue("score") != null) {
				_layoutElementDescription.setScore(Constants.parseInt(attributes.getValue("score")));
			}
			if (attributes.getValue("imageCount") != null) {
				_layoutElementDescription.setImageCount(Constants.parseInt(attributes.getValue("imageCount")));
			}
		}
		else if (localName.contentEquals("fileSource")) {
			// The list is handed over whole, with one setImagesList call for each fileSource
			// element.
			_layoutElementDescription.setImagesList(parserFileSource(attributes));
		}
	}
}
