/*
 * Extends the image parser with toggle-button settings. For every tag the superclass image parsing
 * runs first, and then this class reads toggle attributes from toggleButton and selectedState. A
 * fileSource inside selectedState becomes the selected-state image. The _parsingSelectedState flag
 * tracks this: it is set when selectedState starts and cleared when it ends. While the superclass
 * has an action parser active, both callbacks stop right after delegating.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.layoutelements.toggleButton.LEToggleButton;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEToggleButtonParser extends LEImageParser {

    /**
     * True between the start and end of selectedState; it decides whether a fileSource is the
     * selected image.
     */
    private boolean _parsingSelectedState = false;

    @Override
    public LEToggleButtonDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEToggleButtonDescription();
        }

        return (LEToggleButtonDescription) _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        // We don't handle child layout elements, so we always return false
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);
        // If _actionParser is not null, we are parsing an action
        if (_actionParser != null) {
            return;
        }

        if (localName.contentEquals("toggleButton")) {
            // touchType is an integer code turned into an LEToggleTouchType; a non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            if (atts.getValue("touchType") != null) {
                ((LEToggleButtonDescription) _layoutElementDescription).setTouchType(LEToggleButton.LEToggleTouchType.getTouchType(Integer.parseInt(atts.getValue("touchType"))));
            }

            // These flags are true only for the exact string "1"; any other value that is present,
            // such as "true", gives false, and an absent attribute leaves the description's
            // default.
            if (atts.getValue("grayedWhenPressed") != null) {
                ((LEToggleButtonDescription) _layoutElementDescription).setGrayedWhenPressed(atts.getValue("grayedWhenPressed").contentEquals("1"));
            }

            if (atts.getValue("isPersistent") != null) {
                ((LEToggleButtonDescription) _layoutElementDescription).setPersistent(atts.getValue("isPersistent").contentEquals("1"));
            }
        } else if (localName.contentEquals("selectedState")) {
            if (atts.getValue("selected") != null) {
                ((LEToggleButtonDescription) _layoutElementDescription).setInitialySelected(atts.getValue("selected").contentEquals("1"));
            }

            // exclusionChannel is parsed and stored as an int channel number, with the same
            // parseInt failure on non-numeric text.
            if (atts.getValue("exclusionChannel") != null) {
                ((LEToggleButtonDescription) _layoutElementDescription).setChannel(Integer.parseInt(atts.getValue("exclusionChannel")));
            }

            _parsingSelectedState = true;
        } else if (_parsingSelectedState && localName.contentEquals("fileSource")) {
            ((LEToggleButtonDescription) _layoutElementDescription).setSelectedImage(parserFileSource(atts));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (_actionParser != null) {
            return;
        }

        // After selectedState ends, later fileSource elements no longer count as the selected
        // image.
        if (localName.contentEquals("selectedState")) {
            _parsingSelectedState = false;
        }
    }
}
