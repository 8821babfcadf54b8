package com.ralvavan.dp.reader.model.layoutelements;

/**
 * This class describes a video, located in a layout
 */
public class LEVideoDescription extends LESoundDescription {

    /**
     * Inherits file path, loop, autoplay and channel from the sound description.
     */
    private static final long serialVersionUID = 1L;
    /** Can the player go full screen */
    private boolean _canGoFullScreen = true;
    /** Is this video only shown in full screen mode */
    private boolean _fullScreenOnly = false;
    /** Should the video be closed on end */
    private boolean _closeAtEnd = false;
    /** The alternate image. */
    private String _alternateImage;
    /**
     * Stored apart from the alternate image path; setting one does not set the other.
     */
    private LEImageDescription _alternateImageDescription = null;
    /** Is the video player controlBar hidden */
    private boolean _hiddenControlBar;
    
    /**
     * Constructor.
     */
    public LEVideoDescription() {
    }
    
    /**
     * Should this video fill the device screen *
     * @return
     */
    public boolean isFullScreenOnly() {
        // False by default, so the video plays in its frame unless this is set.
        return _fullScreenOnly;
    }
    
    /**
     * Should this video fill the device screen *
     * @param fullScreenOnly
     */
    public void setFullScreenOnly(boolean fullScreenOnly) {
        _fullScreenOnly = fullScreenOnly;
    }
    
    /**
     * Should the video be closed at end
     */
    public boolean isCloseAtEnd() {
        // False by default, so the video stays open after playing.
        return _closeAtEnd;
    }
    
    /**
     * Should the video be closed at end
     */
    public void setCloseAtEnd(boolean closeAtEnd) {
        _closeAtEnd = closeAtEnd;
    }

    /**
     * Gets the alternate image.
     * 
     * @return The alternate image
     */
    public String getAlternateImage() {
        return _alternateImage;
    }

    /**
     * Sets the alternate image.
     * 
     * @param alternateImage The alternate image
     */
    public void setAlternateImage(String alternateImage) {
        this._alternateImage = alternateImage;
    }

    /**
     * Can the player go full screen.
     * 
     * @return The boolean
     */
    public boolean isCanGoFullScreen() {
        // True by default, so the player may switch to full screen unless this is turned off.
        return _canGoFullScreen;
    }

    /**
     * Sets if the player can go full screen.
     * 
     * @param canGoFullScreen The boolean
     */
    public void setCanGoFullScreen(boolean canGoFullScreen) {
        this._canGoFullScreen = canGoFullScreen;
    }

    /**
     * Sets alternate image description.
     * 
     * @param alternateImageDescription The LEImageDescription object
     */
    public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
        _alternateImageDescription = alternateImageDescription;
    }

    /**
     * Gets alternate image description.
     * 
     * @return The LEImageDescription object
     */
    public LEImageDescription getAlternateImageDescription() {
        return _alternateImageDescription;
    }
    /**
     * 
     * @return is the video playerControlBar is hidden.
     */
    public boolean isHiddenControlBar(){
        // False until set, so the control bar is shown by default.
        return _hiddenControlBar;
    }
    /**
     * Define if the video playerControlBar is hidden
     * @param hidden
     */
    public void setHiddenControlBar(boolean hidden){
        _hiddenControlBar=hidden;
    }
    
   

}
