/*
 * Maps XML element names to layout element parser classes and creates a new parser on each call
 * through the class's public no-argument constructor. Names not in the table get a frame parser.
 * The subLayout and scroll names share one parser class. If reflection fails, the error is logged
 * and null is returned.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * Parser factory, creates the right parser according to the element name
 * 
 */

public class LEParserFactory
{
    /**
     * Filled once in the static block; the shown code only reads it afterwards.
     */
    private static Map<String, Class<?>> layoutElementParsers = new HashMap<String, Class<?>>();
    static
    {
        layoutElementParsers.put("frame", LEFrameParser.class);
        layoutElementParsers.put("image", LEImageParser.class);
        layoutElementParsers.put("imageCollection", LEImageCollectionParser.class);
        layoutElementParsers.put("pdf", LEPDFParser.class);
        layoutElementParsers.put("actions", LEActionFrameParser.class);
        layoutElementParsers.put("richText", LETextParser.class);
        layoutElementParsers.put("webView", LEWebViewParser.class);
        layoutElementParsers.put("video", LEVideoParser.class);
        layoutElementParsers.put("audio", LESoundParser.class);
        layoutElementParsers.put("animatedImage", LEAnimatedImageParser.class);
        layoutElementParsers.put("subLayout", LESubLayoutParser.class);
        layoutElementParsers.put("scroll", LESubLayoutParser.class);
        layoutElementParsers.put("marker", LEMarkerParser.class);
        layoutElementParsers.put("slice", LESliceParser.class);
        layoutElementParsers.put("toggleButton", LEToggleButtonParser.class);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static LEParser<? extends LayoutElementDescription> getLayoutElementParser(final String nodeName)
    {
        Class layoutElementParser = layoutElementParsers.get(nodeName);
        if (layoutElementParser != null)
        {
            try
            {
                // Each call builds a new instance, so parser state is never shared between
                // elements; the constructor also creates the empty description.
                LEParser finalLayoutElementParser = (LEParser) layoutElementParser.getConstructor().newInstance();
                return finalLayoutElementParser;
            } catch (Exception e)
            {
                e.printStackTrace();
                Log.e("LayoutElementParserFactory", "Can't create element for node : " + nodeName);
            }
        } else
        {
        	// No parser registered for this node, falling back to a frame layout parser.
        	return new LEFrameParser();
        }

        // Reached only when a registered class could not be instantiated.
        return null;
    }
}
