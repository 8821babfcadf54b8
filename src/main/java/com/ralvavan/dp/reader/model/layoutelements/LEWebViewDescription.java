package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * This class describes a webView content, located in a layout
 */
public class LEWebViewDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;
    /** The source rectangle of a html. */
    private Rect _srcRect;
    /** The source rectangle of a html. */
    private Rect _srcRectRelative;
    /** This HTML content */
    private String _htmlContent;
    /** Should the user be allowed to scroll the page */
    private boolean _canScroll = true;
    /** Should the user be allowed to scale the page */
    private boolean _canScale = true;
    /** Is the html content coming from the server **/
    private boolean _contentOnline;
    /** This data for locate the file. */
    private FileSource _fileSource = null;
    /**
     * Is the background of this WebView transparent (default value is TRUE)
     */
    private boolean _backgroundTransparent = true;
    /**
     * Alternate Image Description of this webview
     */
    private LEImageDescription alternateImageDescription;
    
    public LEWebViewDescription() {

    }

    /**
     * Gets the source rectangle.
     * 
     * @return The source rectangle
     */
    public Rect getSrcRect() {
        return _srcRect;
    }

    /**
     * Sets the source rectangle.
     * 
     * @param srcRect The source rectangle
     */
    public void setSrcRect(Rect srcRect) {
        // Stored as given, not copied, so later changes to the rectangle show here.
        this._srcRect = srcRect;
    }

    /**
     * Sets the relative source rectangle.
     * 
     * @param rect The relative source rectangle
     */
    public void setSrcRectRelative(Rect rect) {
        this._srcRectRelative = rect;

    }

    /**
     * Gets the relative source rectangle.
     * 
     * @return The relative source rectangle
     */
    public Rect setSrcRectRelative() {
        // Despite its name this method is the getter and returns the stored relative rectangle.
        return this._srcRectRelative;
    }

    /**
     * Gets the file locator
     * 
     * @return the location param
     */
    public FileSource getFileSource() {
        // Null until set; unlike the other descriptions there is no derived file path here.
        return _fileSource;
    }
    /**
     * Sets the file locator
     * 
     * @param location
     * this is the location param to set
     */
    
    public void setFileSource(FileSource location) {
        this._fileSource = location;
    }

    /**
     * Sets HTML content.
     * 
     * @param htmlContent The HTML content
     */
    public void setHtmlContent(String htmlContent) {
        // Stored alongside the file source; nothing here decides which one is used.
        this._htmlContent = htmlContent;
    }

    /**
     * Gets HTML content.
     * 
     * @return The HTML content
     */
    public String getHtmlContent() {
        return _htmlContent;
    }

    /**
     * Indicates if the html content is coming from the server, not local.
     * 
     * @return The isContentOnline boolean
     */
    public boolean isContentOnline() {
        // False until set, so content is taken as local by default.
        return _contentOnline;
    }

    /**
     * Sets if the html content is coming from the server
     * 
     * @param isOnline The contentOnline boolean
     */
    public void setContentOnline(boolean isOnline) {
        this._contentOnline = isOnline;
    }

    /**
     * Can the user scroll in the WebView.
     * 
     * @return The boolean
     */
    public boolean canScroll() {
        // True by default, so scrolling is allowed unless turned off.
        return _canScroll;
    }

    /**
     * Can the user scroll in the WebView.
     * 
     * @param scroll The boolean
     */
    public void setCanScroll(boolean scroll) {
        this._canScroll = scroll;
    }

    /**
     * Can the user scale in the WebView.
     * 
     * @return The boolean
     */
    public boolean canScale() {
        // True by default, so zooming is allowed unless turned off.
        return _canScale;
    }

    /**
     * Can the user scale in the WebView.
     * 
     * @param scale The boolean
     */
    public void setCanScale(boolean scale) {
        this._canScale = scale;
    }
    
    /**
     * If True, the background of this WebView will be transparent, and the text black. Else, the background will be white, and the text, black.
     * @return true if the WebView should be transparent
     */
    public boolean isBackgroundTransparent() {
        // True by default, so the background is transparent unless this is turned off.
        return _backgroundTransparent;
    }
    
    /**
     * If True, the background of this WebView will be transparent, and the text black. Else, the background will be white, and the text, black.
     * @param backgroundTransparent
     */
    public void setBackgroundTransparent(boolean backgroundTransparent) {
        this._backgroundTransparent = backgroundTransparent;
    }

    /**
     * Allow you to set a alternate image Description
     * 
     * @param alternateImageDescription image to be set
     */
    public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
        // Null until set.
        this.alternateImageDescription = alternateImageDescription;
    }

    /**
     * get this alternate image
     * 
     * @return alternate image
     */
    public LEImageDescription getAlternateImageDescription() {
        return alternateImageDescription;
    }
    
    /**
     * 
     * Gets the alternate image.
     * 
     */
    public String getAlternateImage() {

        // Always returns null; the alternate image is only available as a description object.
        return null;
    }

}
