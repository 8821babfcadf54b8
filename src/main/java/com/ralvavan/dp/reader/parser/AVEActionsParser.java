package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a piece of XML holding one or more action elements, as sent by the JavaScript
 * of a web page, for example {@code <action targetId='self' name='start' duration='30'/>}. Each
 * action element, with its children, is parsed by an {@link AVEActionParser}; elements around
 * the actions are skipped.
 * <p>
 * The XML may come from a parser that is not namespace aware, where local names are empty: the
 * qualified name is then used in their place.
 */
public class AVEActionsParser extends DefaultHandler {

	private List<AveActionDescription> _aveActions = new ArrayList<AveActionDescription>();

	/** The parser of the action element in progress, null between actions. */
	private AVEActionParser _actionParser;

	/** Returns the actions parsed, in document order. */
	public List<AveActionDescription> getAveActions() {
		return _aveActions;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		String name = elementName(localName, qName);

		if (_actionParser == null && name.contentEquals("action")) {
			_actionParser = new AVEActionParser();
		}
		if (_actionParser != null) {
			_actionParser.startElement(uri, name, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (_actionParser != null) {
			_actionParser.endElement(uri, elementName(localName, qName), qName);
			if (_actionParser.isDone()) {
				_aveActions.add(_actionParser.getAction());
				_actionParser = null;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (_actionParser != null) {
			_actionParser.characters(ch, start, length);
		}
	}

	private static String elementName(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}
}
