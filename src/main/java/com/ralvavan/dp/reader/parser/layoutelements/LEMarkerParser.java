/*
 * Builds a marker layout element from SAX events. The base class reads the frame and common
 * attributes and runs the action sub-parsers. This subclass reads the marker element's channelId,
 * name and color, and builds an anchor when a name is present. The activateActions and
 * deactivateActions wrappers decide whether each finished action is stored as a regular action or
 * as an on-leave action. A containing sublayout parser reads the anchor through getAnchor once the
 * marker element is done.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMarkerParser extends LEParser<LEMarkerDescription> {

	/**
	 * Starts false, so actions that appear before any activateActions element are stored as
	 * on-leave actions.
	 */
	private boolean _parsingActivatedAction = false;
	private Anchor _anchor = null;

	@Override
	public LEMarkerDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null){
			_layoutElementDescription = new LEMarkerDescription();
		}
		
		return  _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}
	
	public Anchor getAnchor(){
		return _anchor;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.contentEquals("marker")){
			_layoutElementDescription.setChanneID(attributes.getValue("channelId"));
			_layoutElementDescription.setName(attributes.getValue("name"));
			
			String colorStr = attributes.getValue("color");
			if (colorStr != null)
			{
				// The attribute is reordered from RGBA to ARGB before Color.parseColor, which
				// throws IllegalArgumentException on text it cannot parse.
				int color = Color.parseColor(Constants.RGBAtoARGB(colorStr));
				_layoutElementDescription.setColor(color);
			}
			
			if (attributes.getValue("name") != null){
				_anchor = new Anchor(attributes.getValue("name"));
				_anchor.setAnchorType(Anchor.AnchorType.SublayoutMarker);
				
				// super.startElement has already run for this same root element, so the relative
				// frame comes from this marker's own x, y, width and height.
				_anchor.setFrameInElement(_layoutElementDescription.getRelativeFrame());
			}
		}else if (localName.contentEquals("activateActions")){
			_parsingActivatedAction = true;
		}
		else if (localName.contentEquals("deactivateActions")){
			_parsingActivatedAction = false;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}
	
	@Override
	protected void addActionToLayoutElement(AveActionDescription action) {
		// Set by the most recent activateActions or deactivateActions start tag and never reset by
		// end tags.
		if(_parsingActivatedAction){
			_layoutElementDescription.addAveAction(action);
		}else{
			_layoutElementDescription.addOnLeaveMarkerActions(action);
		}	
	}
}
