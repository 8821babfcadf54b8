package com.ralvavan.dp.reader.parser;

import android.graphics.Color;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser of the gui file of a document (gui.xml for PDF, magazine.xml for magazines). It sets the
 * menu bar of the document and the browse bar (spread bar or stack bar) of its layouts. Anything
 * the file does not give keeps the defaults of the descriptions, and the document controller
 * adds the default bars when the file gives none.
 * <p>
 * Format (element names are case sensitive, booleans are "0"/"1", colors "#RRGGBBAA", sizes in
 * dips):
 * 
 * <pre>
 * &lt;gui&gt;
 *  &lt;menuBar barType="0|1|2" position="0 bottom|1 top" color height translucent backgroundImage&gt;
 *   &lt;item type="0..14" title imageName textColor backgroundName&gt;
 *    &lt;action .../&gt;   (optional, as in the reader XML, for the items of type 10)
 *   &lt;/item&gt;
 *  &lt;/menuBar&gt;
 *  &lt;spreadBar layout position color height translucent alwaysVisible
 *             usePopup useArrows paintMode popUpSize canUseFullScreen/&gt;
 *  &lt;stackBar layout position color height translucent alwaysVisible
 *             articleWidth articleHeight articleGap pageGap/&gt;
 * &lt;/gui&gt;
 * </pre>
 * 
 * A bar element applies to the layout whose id is given by {@code layout}, or to every layout of
 * the document when {@code layout} is absent. Image names are paths in the document folder.
 */
public class AVEGuiParser extends DefaultHandler {

	private AVEDocument _aveDocument;
	private String _guiPath;

	private MenuBarDescription _menuBar;
	private MenuBarItemDescription _currentItem;

	/** The parser of the action of the current item, null outside an action element. */
	private AVEActionParser _actionParser;

	/**
	 * Constructor.
	 * 
	 * @param aveDocument
	 *            the document already parsed, whose bars are set
	 * @param guiPath
	 *            path of the gui file
	 */
	public AVEGuiParser(AVEDocument aveDocument, String guiPath) {
		_aveDocument = aveDocument;
		_guiPath = guiPath;
	}

	/**
	 * Parses the gui file into the document. Read and XML errors are thrown to the caller.
	 */
	public void parseDocument() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(new File(_guiPath), this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (_actionParser != null) {
			_actionParser.startElement(uri, localName, qName, attributes);
		}
		else if (localName.contentEquals("menuBar")) {
			_menuBar = new MenuBarDescription();
			if (attributes.getValue("barType") != null) {
				_menuBar.setBarType(Constants.parseInt(attributes.getValue("barType")));
			}
			if (attributes.getValue("position") != null) {
				_menuBar.setPosition(Constants.parseInt(attributes.getValue("position")));
			}
			if (attributes.getValue("color") != null) {
				_menuBar.setColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
			}
			if (attributes.getValue("height") != null) {
				_menuBar.setHeight(Constants.parseInt(attributes.getValue("height")));
			}
			if (attributes.getValue("translucent") != null) {
				_menuBar.setTranslucent(Constants.parseBoolean(attributes.getValue("translucent")));
			}
			_menuBar.setBackgroundImage(attributes.getValue("backgroundImage"));
		}
		else if (localName.contentEquals("item") && _menuBar != null) {
			_currentItem = new MenuBarItemDescription();
			if (attributes.getValue("type") != null) {
				_currentItem.setType(Constants.parseInt(attributes.getValue("type")));
			}
			_currentItem.setTitle(attributes.getValue("title"));
			_currentItem.setImageName(attributes.getValue("imageName"));
			if (attributes.getValue("textColor") != null) {
				_currentItem.setTextColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("textColor"))));
			}
			_currentItem.setBackgroundName(attributes.getValue("backgroundName"));
		}
		else if (localName.contentEquals("action") && _currentItem != null) {
			_actionParser = new AVEActionParser();
			_actionParser.startElement(uri, localName, qName, attributes);
		}
		else if (localName.contentEquals("spreadBar")) {
			SpreadBarDescription spreadBar = new SpreadBarDescription();
			// The position goes first: a spread bar at the top drops its popup.
			populateBrowseBar(spreadBar, attributes);
			if (attributes.getValue("usePopup") != null) {
				spreadBar.setUsePopup(Constants.parseBoolean(attributes.getValue("usePopup")));
			}
			if (attributes.getValue("useArrows") != null) {
				spreadBar.setUseArrows(Constants.parseBoolean(attributes.getValue("useArrows")));
			}
			if (attributes.getValue("paintMode") != null) {
				spreadBar.setPaintMode(Constants.parseInt(attributes.getValue("paintMode")));
			}
			if (attributes.getValue("popUpSize") != null) {
				spreadBar.setPopUpSize(Constants.parseInt(attributes.getValue("popUpSize")));
			}
			if (attributes.getValue("canUseFullScreen") != null) {
				spreadBar.setCanUseFullScreen(Constants.parseBoolean(attributes.getValue("canUseFullScreen")));
			}
			setBrowseBar(attributes.getValue("layout"), spreadBar);
		}
		else if (localName.contentEquals("stackBar")) {
			StackBarDescription stackBar = new StackBarDescription();
			populateBrowseBar(stackBar, attributes);
			if (attributes.getValue("articleWidth") != null) {
				stackBar.setArticleWidth(Constants.parseInt(attributes.getValue("articleWidth")));
			}
			if (attributes.getValue("articleHeight") != null) {
				stackBar.setArticleHeight(Constants.parseInt(attributes.getValue("articleHeight")));
			}
			if (attributes.getValue("articleGap") != null) {
				stackBar.setArticleGap(Constants.parseInt(attributes.getValue("articleGap")));
			}
			if (attributes.getValue("pageGap") != null) {
				stackBar.setPageGap(Constants.parseInt(attributes.getValue("pageGap")));
			}
			setBrowseBar(attributes.getValue("layout"), stackBar);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (_actionParser != null) {
			_actionParser.endElement(uri, localName, qName);
			if (_actionParser.isDone()) {
				_currentItem.setAction(_actionParser.getAction());
				_actionParser = null;
			}
		}
		else if (localName.contentEquals("item") && _currentItem != null) {
			_menuBar.addItem(_currentItem);
			_currentItem = null;
		}
		else if (localName.contentEquals("menuBar") && _menuBar != null) {
			_aveDocument.setMenuBar(_menuBar);
			_menuBar = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (_actionParser != null) {
			_actionParser.characters(ch, start, length);
		}
	}

	/**
	 * Reads the attributes that every browse bar has.
	 */
	private void populateBrowseBar(BrowseBarDescription browseBar, Attributes attributes) {
		if (attributes.getValue("position") != null) {
			browseBar.setPosition(Constants.parseInt(attributes.getValue("position")));
		}
		if (attributes.getValue("color") != null) {
			browseBar.setColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
		}
		if (attributes.getValue("height") != null) {
			browseBar.setHeight(Constants.parseInt(attributes.getValue("height")));
		}
		if (attributes.getValue("translucent") != null) {
			browseBar.setTranslucent(Constants.parseBoolean(attributes.getValue("translucent")));
		}
		if (attributes.getValue("alwaysVisible") != null) {
			browseBar.setAlwaysVisible(Constants.parseBoolean(attributes.getValue("alwaysVisible")));
		}
	}

	/**
	 * Sets the browse bar of the layout named layoutId, or of every layout when layoutId is null.
	 */
	private void setBrowseBar(String layoutId, BrowseBarDescription browseBar) {
		List<LayoutDescription> layouts = new ArrayList<LayoutDescription>();
		if (layoutId == null) {
			layouts.addAll(_aveDocument.getLayoutDesc().values());
		}
		else if (_aveDocument.getLayoutDesc(layoutId) != null) {
			layouts.add(_aveDocument.getLayoutDesc(layoutId));
		}
		else {
			Log.w("AVEGuiParser", "No layout " + layoutId + " for the browse bar");
		}

		for (LayoutDescription layout : layouts) {
			layout.setBrowseBar(browseBar);
		}
	}
}
