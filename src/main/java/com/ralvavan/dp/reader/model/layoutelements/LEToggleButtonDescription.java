package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.layoutelements.toggleButton.LEToggleButton.LEToggleTouchType;
import com.ralvavan.dp.reader.model.FileSource;

/**
 * Extends the image description, so the unselected image comes from the parent and only the
 * selected one is held here.
 */
public class LEToggleButtonDescription extends LEImageDescription{
    private static final long serialVersionUID = -3588330865549062521L;
    /** The selected image. */
    private FileSource _selectedImage = null;
    /** the kind of touch. */
    private LEToggleTouchType _touchType = LEToggleTouchType.OnRelease;
    /** Is the image of the button grayed when the button is down. */
    private boolean _grayedWhenPressed = true;
    /** Is the state of the toggle button is persistent. */
    private boolean _isPersistent = false;
    /** Is the toggle button is initialy selected. */
    private boolean _isInitialySelected = false;
    /** the audio channel. */
    private int _channel = -1;

    /**
     * Gets the selected image.
     * 
     * @return The selected image
     */
    public FileSource getSelectedImage() {
        // Null until set; no fallback image is chosen here.
        return _selectedImage;
    }

    /**
     * Sets the selected image.
     * 
     * @param selectedImage
     *            The selected image
     */
    public void setSelectedImage(FileSource selectedImage) {
        _selectedImage = selectedImage;
    }

    /**
     * Gets the touch type.
     * 
     * @return The touch type
     */
    public LEToggleTouchType getTouchType() {
        // A new button reacts on release unless another touch type is set.
        return _touchType;
    }

    /**
     * Sets the touch type.
     * 
     * @param touchType
     *            The touch type
     */
    public void setTouchType(LEToggleTouchType touchType) {
        _touchType = touchType;
    }

    /**
     * Is the image of the button grayed when the button is down
     * .
     * @return The boolean
     */
    public boolean isGrayedWhenPressed() {
        // True by default, so a pressed button shows grayed unless this is turned off.
        return _grayedWhenPressed;
    }

    /**
     * Sets if the image of the button must be grayed when the button is down.
     * 
     * @param grayedWhenPressed
     *            The boolean
     */
    public void setGrayedWhenPressed(boolean grayedWhenPressed) {
        _grayedWhenPressed = grayedWhenPressed;
    }
    
    @Override
    public boolean isPersistent() {
    
        return _isPersistent;
    }
    
    @Override
    public void setPersistent(boolean isPersistent) {
    
      // Overrides the parent flag with a field of its own, so the parent's stored value is not
      // used for this type.
      _isPersistent = isPersistent;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        
        return serialVersionUID;
    }

    /**
     * Sets the channel.
     * 
     * @param channel
     *            The channel
     */
    public void setChannel(int channel) {
        // Minus one, the default, marks a button with no channel assigned.
        _channel = channel;
    }

    /**
     * Gets the channel.
     * 
     * @return The channel
     */
    public int getChannel() {
        return _channel;
    }
    
    /**
     * Sets the initially selected.
     * 
     * @param isInitialySelected
     *            : true if the button is initialy selected
     */
    public void setInitialySelected(boolean isInitialySelected) {
        // Read when the button is first shown; it does not change the current state.
        _isInitialySelected = isInitialySelected;
    }

    /**
     * Gets if the button is initialy selected.
     * 
     * @return The true if the button is initialy selected
     */
    public boolean isInitialySelected() {
        return _isInitialySelected;
    }

}
