/*
 * Turns an image element into a toggle whose picture switches between the description's normal and
 * selected images. Buttons that share a channel id act as a radio group through one static table,
 * shared by every instance, that maps each channel to its selected button. Selecting a button
 * records it there and sends the previous holder onSelectionChange(false). load() applies the
 * description's initial selection, the event-well listener calls onSelectionChange(true) on a
 * touch, and destroy() releases the channel entry only if this button holds it.
 */
package com.ralvavan.dp.reader.layoutelements.toggleButton;

import android.content.Context;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import java.util.Hashtable;

public class LEToggleButton extends LEImage {

    /**
     * Type déclenchant l'action Avé souhaitée.
     */
    public enum LEToggleTouchType {

        /**
         * Utilise le relâchement.
         **/
        OnRelease(0),

        /**
         * Utilise le touché.
         **/
        OnTouch(1);

        private int _value;

        private LEToggleTouchType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        public static LEToggleTouchType getTouchType(int value) {
            // Only 1 maps to OnTouch; every other value, including 0 and unknown codes, gives
            // OnRelease.
            return value == 1 ? OnTouch : OnRelease;
        }
    }

    private LEToggleButtonEventWellListener _gestureDetector;

    /**
     * Maps channel id to selected button. Channel -1 is never stored, and a button deselected by a
     * peer has its entry overwritten rather than removed.
     */
    private static Hashtable<Integer, LEToggleButton> _currentSelection = new Hashtable<Integer, LEToggleButton>();

    public LEToggleButton(Context context) {
        super(context);
        _gestureDetector = new LEToggleButtonEventWellListener(this);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    @Override
    public void load() {
        super.load();
        // Runs after super.load(). An initially selected button takes its channel, which deselects
        // any earlier holder of that channel.
        onSelectionChange(((LEToggleButtonDescription) _layoutElementDescription).isInitialySelected());
    }

    /**
     * Selecting a button that is already selected keeps it selected, since its table entry is
     * unchanged and no peer is notified. A false call only swaps back to the normal image and
     * leaves the channel entry in place.
     */
    public void onSelectionChange(boolean selected) {
        FileSource currentFilSource = _layoutElementDescription.getImageSource();

        if (selected) {
            subscribeChannelAccess(((LEToggleButtonDescription) _layoutElementDescription).getChannel(), this);
            currentFilSource = ((LEToggleButtonDescription) _layoutElementDescription).getSelectedImage();
        }

        _imagePath = AVEDocumentController.getDocumentController().getPathForFileSource(currentFilSource);

        getImageView().setImageBitmap(bitmapWithPath(_imagePath));
    }

    protected static void subscribeChannelAccess(int channelID, LEToggleButton layoutElement) {
        // -1 means the button belongs to no channel
        if (channelID != -1) {
            // Example: A holds channel 3 and B is selected. A is sent false and shows its normal
            // image, then B becomes the holder of channel 3. Selecting the current holder again
            // notifies nobody.
            if (_currentSelection.get(channelID) != null && _currentSelection.get(channelID) != layoutElement) {
                _currentSelection.get(channelID).onSelectionChange(false);
            }
            _currentSelection.put(channelID, layoutElement);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the entry only when this button still holds the channel, so destroying a button
        // that a peer has deselected leaves the peer's selection intact.
        unsubscribeChannelAccess(((LEToggleButtonDescription) _layoutElementDescription).getChannel(), this);
    }

    protected static void unsubscribeChannelAccess(int channelID, LEToggleButton layoutElement) {
        if (channelID != -1 && _currentSelection.get(channelID) != null) {
            if (_currentSelection.get(channelID) == layoutElement) {
                _currentSelection.remove(channelID);
            }
        }
    }

    /**
     * True only for a channel other than -1 whose current holder is this exact instance.
     */
    protected static boolean isChannelAccessSubscribed(int channelID, LEToggleButton layoutElement) {
        boolean isSubscribed = false;

        if (channelID != -1 && _currentSelection.get(channelID) != null) {
            if (_currentSelection.get(channelID) == layoutElement) {
                isSubscribed = true;
            }
        }

        return isSubscribed;
    }
}
