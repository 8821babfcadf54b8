package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * This class describes a text view content, located in a layout
 */
public class LETextDescription extends LayoutElementDescription {

    /** The serial version UID.*/
    private static final long serialVersionUID = 1L;
    /** This HTML content with CSS informations */
    private String _htmlContentWithStyle;
    /** This clean brut content */
    private String _brutContent;

    /**
     * Constructor.
     */
    public LETextDescription() {
        // The parent constructor runs first, so the transparent colour below replaces whatever
        // background it set.
        super();
        
        // default backgroundColor is transparent for text
        _backgroundColor = Color.TRANSPARENT;
    }

    /**
     * Sets brut text content.
     * 
     * @param brutContent The brut text content
     */
    public void setBrutContent(String brutContent) {
        // Plain text and HTML are stored apart; setting one does not update the other.
        this._brutContent = brutContent;
    }

    /**
     * Gets brut text content.
     * 
     * @return The brut text content
     */
    public String getBrutContent() {
        return _brutContent;
    }

    /**
     * Sets HTML text with CSS style content.
     * 
     * @param htmlContentWithStyle The HTML text with CSS style content
     */
    public void setHTMLContentWithStyle(String htmlContentWithStyle) {
        this._htmlContentWithStyle = htmlContentWithStyle;
    }

    /**
     * Gets HTML text with CSS style content.
     * 
     * @return The HTML text with CSS style content
     */
    public String getHTMLContentWithStyle() {
        return _htmlContentWithStyle;
    }
}
