/*
 * Builds an audio layout element. The audio element gives autoPlay and loop (true only for "1"),
 * duration, caption, autoPlayDelay and channel, and a fileSource child gives the file source. Text
 * inside a simpleCaption element replaces the caption attribute when that text is non-empty.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESoundParser extends LEParser<LESoundDescription> {

	/**
	 * Collects character data outside actions. It is cleared when simpleCaption opens, so only
	 * text from that point on becomes the caption.
	 */
	private StringBuilder _captionBuilder = new StringBuilder();
	
	@Override
	public LESoundDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null){
			_layoutElementDescription = new LESoundDescription();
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

		if (localName.contentEquals("audio")){
			String auto = attributes.getValue("autoPlay");
			if (auto != null)
				_layoutElementDescription.setAutoPlay(auto.equals("1"));
			
			String duration = attributes.getValue("duration");
			// A missing duration is stored as 0.
			long durationLong = 0;
			if (duration != null){
				// Long.parseLong throws NumberFormatException on text such as "12.5".
				durationLong = Long.parseLong(duration);
			}
			_layoutElementDescription.setDuration(durationLong);
			
			_layoutElementDescription.setCaption(attributes.getValue("caption"));
			
			if (attributes.getValue("autoPlayDelay") != null){
				float delay = Float.parseFloat(attributes.getValue("autoPlayDelay"));
				// Seconds are converted to milliseconds and truncated: 1.5 gives 1500, and 0.0015
				// gives 1.
				_layoutElementDescription.setAutoPlayDelay((long)(delay * 1000));
			}
			
			if (attributes.getValue("loop") != null){
				_layoutElementDescription.setLoop(attributes.getValue("loop").equals("1"));
			}
			
			if (attributes.getValue("channel") != null){
				// Integer.parseInt throws NumberFormatException on non-integer text.
				_layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("channel")));			}
		}else if (localName.contentEquals("fileSource")){
			_layoutElementDescription.setFileSource(parserFileSource(attributes));
		}else if (localName.contentEquals("simpleCaption")){
			_captionBuilder.setLength(0);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		super.endElement(uri, localName, qName);
		
		if (localName.equals("simpleCaption")){
			// An empty simpleCaption keeps the caption taken from the attribute.
			if (_captionBuilder.length() > 0){
				_layoutElementDescription.setCaption(_captionBuilder.toString());
				_captionBuilder.setLength(0);
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Text met while an action is being parsed belongs to that action, so it is not added to
		// the caption.
		if (_actionParser == null){
			_captionBuilder.append(ch, start, length);
		}
	}
}
