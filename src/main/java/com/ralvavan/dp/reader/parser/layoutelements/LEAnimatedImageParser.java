/*
 * Fills an animated image description from SAX start tags. The animatedImage, scroll and
 * autoAnimation tags each set playback attributes on the same description. A fileSource tag
 * becomes either the single source or an entry in a list, depending on whether a fileSources tag
 * was seen earlier. Every branch writes to the inherited description field directly, so that field
 * must already exist before the first tag arrives, for example through
 * getLayoutElementDescription. Attributes are read only at start tags; this class adds no end-tag
 * or text handling.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the LayoutElement animatedImage.
 */
public class LEAnimatedImageParser extends LEParser<LEAnimatedImageDescription>
{
    /**
     * Set by a fileSources start tag and not cleared anywhere in this class, so it stays true for
     * every later fileSource this parser sees.
     */
    private boolean _parsingMultipleFileSources = false;

    @Override
    public LEAnimatedImageDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEAnimatedImageDescription();
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }


    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException
    {
        super.startElement(uri, name, qName, atts);

        if (name.contentEquals("animatedImage"))
        {
            _layoutElementDescription.setLoop(Constants.parseBoolean(atts.getValue("loop"), false));
            _layoutElementDescription.setAutoPlay(Constants.parseBoolean(atts.getValue("autoPlay"), false));
            // The animDuration value is divided by 1000 and the cast to long truncates toward
            // zero: 2500 gives 2 and 999 gives 0.
            _layoutElementDescription.setDuration((long) (Constants.parseFloat(atts.getValue("animDuration")) / 1000f));
        }
        else if (name.contentEquals("scroll"))
        {
            // loop is written by the animatedImage, scroll and autoAnimation tags alike, so
            // whichever of these tags comes last decides the value.
            _layoutElementDescription.setLoop(Constants.parseBoolean(atts.getValue("loop"), false));
            _layoutElementDescription.setDirection(Constants.parseInt(atts.getValue("direction")));
            _layoutElementDescription.setScrollStepSize(Constants.parseFloat(atts.getValue("scrollFrameSize")));
            _layoutElementDescription.setIndicatorStyle(Constants.parseInt(atts.getValue("indicatorStyle")));
        }
        else if (name.contentEquals("fileSources"))
        {
            _parsingMultipleFileSources = true;
        }
        else if (name.contentEquals("fileSource"))
        {
            // A fileSource before any fileSources tag replaces the single source; after one, each
            // fileSource is appended to the list instead.
            if (_parsingMultipleFileSources)
            {
                _layoutElementDescription.addFileSource(parserFileSource(atts));
            }
            else
            {
                _layoutElementDescription.setFileSource(parserFileSource(atts));
            }
        }
        else if (name.contentEquals("autoAnimation"))
        {
            _layoutElementDescription.setLoop(Constants.parseBoolean(atts.getValue("loop"), false));
            _layoutElementDescription.setAnimationFrameRate(Constants.parseFloat(atts.getValue("frameRate")));
            // autoAnimation always turns autoplay on, overriding autoPlay false from an earlier
            // animatedImage tag.
            _layoutElementDescription.setAutoPlay(true);
        }

    }

}
