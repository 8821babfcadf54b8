/*
 * Parses a sublayout or scroll element made of page elements, each holding child layout elements.
 * A page start tag creates a page with its size, fade size and scroll direction. The first element
 * inside a page picks a parser from the factory by its name, and every event goes to that parser
 * until an end tag with the same name leaves it done; its description is then added to the page.
 * Marker children also register their anchor with the root document parser and are added to the
 * page's marker list. A page is appended when its end tag arrives while no child is open.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESubLayoutParser extends LEParser<LESubLayoutDescription> {

	/**
	 * Child parsers read this through getCurrentPage to size their frames against the page.
	 */
	private LESubLayoutPageDescription _currentPage = null;
	private String _currentLayoutNode = null;
	private LEParser<? extends LayoutElementDescription> _layoutElementParser = null;

	@Override
	public LESubLayoutDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null){
			_layoutElementDescription = new LESubLayoutDescription();
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		// Makes the base class skip its own handling while a child element parser is open.
		return (_layoutElementParser != null);
	}

	public Page getCurrentPage() {
		return _currentPage;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// An open child receives every start tag, including the page tags of a nested sublayout.
		if (_layoutElementParser != null) {
			_layoutElementParser.startElement(uri, localName, qName, attributes);
		}
		else if (localName.equalsIgnoreCase("page")) {
			_currentPage = new LESubLayoutPageDescription();
			Constants.Size pageSize = new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height")));
			_currentPage.setSize(pageSize);
			_currentPage.setFadeSize(Constants.parseFloat(attributes.getValue("fadeSize")));
			_currentPage.setScrollDirection(Constants.parseInt(attributes.getValue("scrollDirection")));
		}
		else if (_currentPage != null) {
			if (_currentLayoutNode == null) {
				// The child's root name is recorded so that the child is closed only on a matching
				// end tag.
				_currentLayoutNode = localName;

				_layoutElementParser = LEParserFactory.getLayoutElementParser(_currentLayoutNode);
				_layoutElementParser.setParentParser(this);
			}
			_layoutElementParser.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// A page closes only when no child is open, so a nested sublayout's page end tag reaches
		// the child instead.
		if (_layoutElementParser == null && localName.equalsIgnoreCase("page") && _currentPage != null) {
			_layoutElementDescription.addPage(_currentPage);
			
			_currentPage = null;
		}
		else if (_layoutElementParser != null) {
			_layoutElementParser.endElement(uri, localName, qName);

			// Both tests are needed: a frame inside a frame ends with the same name, but the outer
			// child is done only when its depth returns to zero.
			if (localName.contentEquals(_currentLayoutNode) && _layoutElementParser.isDone()) {
				_currentPage.getLayoutElements().add(_layoutElementParser.getLayoutElementDescription());
				
				if(_layoutElementParser instanceof LEMarkerParser){
					LEMarkerDescription marker = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();
					Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
					if (anchor != null){
						anchor.setLayoutElementID(_layoutElementDescription.getID());
						// The current page is not yet in the list, so the list size is its index;
						// on the second page the index is 1.
						anchor.setIndexInLayoutElement(_layoutElementDescription.getPages().size());

						AVEDocumentParser documentParser = getRootDocumentParser();
						if (documentParser != null)
							documentParser.registerAnchor(anchor, null);
						else
							Log.w("SubLayoutParser", "Can't retrive root document parser!");
					}
					
					_currentPage.addMarker(marker);
				}

				// Clearing both fields lets the next element in the page start a new child parser.
				_layoutElementParser = null;
				_currentLayoutNode = null;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text is forwarded only to an open child; the base class does not forward it to an action
		// parser here either.
		if (_layoutElementParser != null) {
			_layoutElementParser.characters(ch, start, length);
		}
	}
}
