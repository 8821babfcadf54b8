/*
 * Supplies the description object for an actionFrame layout element and creates it on the first
 * request. It reports that it never hands elements to a child parser, and it reads no attributes
 * of its own.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;

/**
 * Parser of the LayoutElement actionFrame.
 */
public class LEActionFrameParser extends LEParser<LEActionFrameDescription>
{

    @Override
    public LEActionFrameDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEActionFrameDescription();
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
}
