/*
 * Reads the attributes of a frame start tag into a frame description, which
 * getLayoutElementDescription creates on the first request. Each colour attribute is rewritten by
 * Constants.RGBAtoARGB, then parsed by Color.parseColor and stored as an int. gradientDirection
 * and colors are kept as raw strings. Tags other than frame are passed to the superclass only.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the LayoutElement frame.
 */
public class LEFrameParser extends LEParser<LEFrameDescription> 
{
    
    @Override
    public LEFrameDescription getLayoutElementDescription() 
    {
        if(_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEFrameDescription();
        }
        
        return _layoutElementDescription;
    }
    
    @Override
    public boolean isParsingChildLayoutElement() 
    {
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException 
    {
        super.startElement(uri, name, qName, atts);
        
        if (name.contentEquals("frame")) 
        {
            String color = atts.getValue("color");
            // A missing colour attribute leaves the stored colour untouched. A malformed one makes
            // Color.parseColor throw IllegalArgumentException, which is not caught here and stops
            // the handler.
            if (color != null) 
            {
                _layoutElementDescription.setColor(Color.parseColor(Constants.RGBAtoARGB(color)));
            }
            
            String color1 = atts.getValue("color1");
            if (color1 != null) 
            {
                _layoutElementDescription.setColor1(Color.parseColor(Constants.RGBAtoARGB(color1)));
            }
            
            String color2 = atts.getValue("color2");
            if (color2 != null) 
            {
                _layoutElementDescription.setColor2(Color.parseColor(Constants.RGBAtoARGB(color2)));
            }
            
            String gradientDirection = atts.getValue("gradientDirection");
            // Unlike the colours, gradientDirection is set even when the attribute is absent, so a
            // missing attribute stores null.
            _layoutElementDescription.setGradientDirection(gradientDirection);
            
            String colors = atts.getValue("colors");
            // colors is stored unparsed, as the raw attribute string, and only when present.
            if(colors != null)
            {
                _layoutElementDescription.setColors(colors);
            }
        }
    }
}
