/*
 * Fills a video description from a video element's attributes, its fileSource, an optional
 * simpleCaption text and an optional alternate image. An alternate image is handed to a nested
 * LEImageParser, which receives every start and end event until it reports isDone. Its description
 * is then attached and normal handling resumes. Caption text is gathered by characters() into
 * _captionBuilder whenever no action parser is active, and it is stored when simpleCaption closes.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEVideoParser extends LEParser<LEVideoDescription> {

    /**
     * Collects character data; it is reset when simpleCaption starts and again after a caption is
     * stored.
     */
    private StringBuilder _captionBuilder = new StringBuilder();

    private LEImageParser _imageParser = null;
    /**
     * Set when alternateImage starts, so fileSource tags inside it are not taken as the video
     * source.
     */
    private boolean _parsingAlternateImage = false;

    @Override
    public LEVideoDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            this._layoutElementDescription = new LEVideoDescription();
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        // No child layout elements
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        // While a nested image parser exists, every start tag goes to it and none is interpreted
        // here.
        if (_imageParser != null) {
            _imageParser.startElement(uri, localName, qName, atts);
        } else if (localName.contentEquals("video")) {
            String auto = atts.getValue("autoPlay");
            if (auto != null) {
                // These flags are true only for "1"; absent attributes keep the description's
                // defaults.
                _layoutElementDescription.setAutoPlay(auto.equals("1") == true);
            }

            String close = atts.getValue("closeAtEnd");
            if (close != null) {
                _layoutElementDescription.setCloseAtEnd(close.equals("1") == true);
            }

            String fullS = atts.getValue("fullScreenOnly");
            if (fullS != null) {
                _layoutElementDescription.setFullScreenOnly(fullS.equals("1") == true);
            }

            _layoutElementDescription.setAlternateImage(atts.getValue("alternateImage"));

            if (atts.getValue("fullscreen") != null) {
                _layoutElementDescription.setCanGoFullScreen(atts.getValue("fullscreen").equals("1") == true);
            }

            // A caption attribute is set first and can be overridden later by a non-empty
            // simpleCaption element.
            _layoutElementDescription.setCaption(atts.getValue("caption"));

            if (atts.getValue("autoPlayDelay") != null) {
                // The delay is given in seconds and stored in milliseconds, e.g. "1.5" gives 1500;
                // fractions below a millisecond are dropped by the long cast.
                float delay = Float.parseFloat(atts.getValue("autoPlayDelay"));
                _layoutElementDescription.setAutoPlayDelay((long) (delay * 1000));
            }

            // Unlike the other flags, a missing hiddenControlBar explicitly sets the value to
            // false.
            boolean isHiddenControlBar = false;
            if (atts.getValue("hiddenControlBar") != null) {
                isHiddenControlBar = Constants.parseBoolean(atts.getValue("hiddenControlBar"));
            }
            _layoutElementDescription.setHiddenControlBar(isHiddenControlBar);

            if (atts.getValue("loop") != null && atts.getValue("loop").equals("1")) {
                _layoutElementDescription.setLoop(true);
            }

            if (atts.getValue("channel") != null) {
                _layoutElementDescription.setChannel(Integer.parseInt(atts.getValue("channel")));
            }

            String duration = atts.getValue("duration");
            // A missing duration is stored as 0; a non-numeric one makes Long.parseLong throw.
            long durationLong = 0;

            if (duration != null) {
                durationLong = Long.parseLong(duration);
            }

            _layoutElementDescription.setDuration(durationLong);
        } else if (localName.contentEquals("fileSource") && !_parsingAlternateImage) {
            // A fileSource seen while an action parser is active belongs to the action and is
            // skipped.
            if (_actionParser == null) {
                _layoutElementDescription.setFileSource(parserFileSource(atts));
            }
        } else if (localName.contentEquals("simpleCaption")) {
            _captionBuilder.setLength(0);
        } else if (localName.contentEquals("alternateImage")) {
            _parsingAlternateImage = true;
        } else if (localName.contentEquals("image") && _parsingAlternateImage) {
            if (_imageParser == null) {
                _imageParser = new LEImageParser();
                _imageParser.setParentParser(this);
                _imageParser.startElement(uri, localName, qName, atts);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only text collected since simpleCaption started is used; an empty element keeps the
        // attribute caption.
        if (localName.equals("simpleCaption") && _captionBuilder.length() > 0) {
            _layoutElementDescription.setCaption(_captionBuilder.toString());
            _captionBuilder.setLength(0);
        } else if (_imageParser != null) {
            _imageParser.endElement(uri, localName, qName);

            // Once the nested parser is done, its description becomes the alternate image, and
            // later events return to this parser.
            if (_imageParser.isDone() == true) {
                _layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
                _imageParser = null;
            }
        } else if (localName.equals("alternateImage")) {
            _parsingAlternateImage = false;
        }
        // The superclass sees the end tag only after the caption or nested-parser handling above.
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (_actionParser == null) {
            _captionBuilder.append(ch, start, length);
        }
    }
}
