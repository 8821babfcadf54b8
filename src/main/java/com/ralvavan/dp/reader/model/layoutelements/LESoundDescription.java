package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * This class describes a sound, located in a layout
 */
public class LESoundDescription extends LayoutElementDescription {

    /**
     * A later change to the serialized fields should change this value.
     */
    private static final long serialVersionUID = 1L;

    /** Is the sound automatically played. */
    private boolean _autoPlay = false;
    /** Should the player loop the sound. */
    private boolean _loop = false;
    /** Audio caption */
    private String _caption;
    /** Delay after which to launch audio and/or video zoom on autoplay mode **/
    private long _autoPlayDelay = 0;
    /** Duration. */
    private long _duration;
    /** The file path. */
    private String _filePath;

    /** The audio channel. */
    private int _channel = -1;
    /** This var contain the data for locate the sound file. */
    public FileSource _fileSource;

    /**
     * Constructor.
     */
    public LESoundDescription() {
    }

    /**
     * Gets the file path.
     * 
     * @return The file path
     */
    public String getFilePath() {
        // Resolved lazily from the file source on first call and then cached; unlike the PDF
        // description, any resolved path is kept whatever its extension.
        if (_filePath == null) {
            AVEDocumentController documentController = AVEDocumentController.getDocumentController();
            // If the controller gives back null, nothing is cached and the lookup runs again on
            // the next call.
            _filePath = documentController.getPathForFileSource(this._fileSource);
        }
        return _filePath;
    }

    /**
     * Sets the file path.
     * 
     * @param filePath The file path
     */
    public void setFilePath(String filePath) {
        this._filePath = filePath;
    }

    /**
     * Sets the file name.
     * 
     * @param fileName The file name
     */
    public void setFileName(String fileName) {
        // The path is the document path joined with a slash, for example "/doc" and "s.mp3" give
        // "/doc/s.mp3"; it takes precedence over the file source in the getter.
        this._filePath = AVEDocumentController.getDocumentController().getDocumentPath() + "/" + fileName;
    }

    /**
     * Is sound automatic played.
     * 
     * @return The boolean
     */
    public boolean isAutoPlay() {
        return _autoPlay;
    }

    /**
     * Sets sound automatic played.
     * 
     * @param autoPlay The boolean
     */
    public void setAutoPlay(boolean autoPlay) {
        this._autoPlay = autoPlay;
    }

    /**
     * Gets duration.
     * 
     * @return The duration
     */
    public long getDuration() {
        return _duration;
    }

    /**
     * Sets duration.
     * 
     * @param duration The duration
     */
    public void setDuration(long duration) {
        this._duration = duration;
    }

    /**
     * Sets the caption.
     * 
     * @param caption The caption
     */
    public void setCaption(String caption) {
        this._caption = caption;
    }

    /**
     * Gets the caption.
     * 
     * @return The caption
     */
    public String getCaption() {
        return _caption;
    }

    /**
     * Sets the autoplay delay.
     * 
     * @param autoPlayDelay The autoplay delay
     */
    public void setAutoPlayDelay(long autoPlayDelay) {
        // Stored as given; zero, the default, means no wait before autoplay.
        this._autoPlayDelay = autoPlayDelay;
    }

    /**
     * Gets the autoplay delay.
     * 
     * @return The autoplay delay
     */
    public long getAutoPlayDelay() {
        return _autoPlayDelay;
    }

    /**
     * Sets the channel.
     * 
     * @param channel The channel
     */
    public void setChannel(int channel) {
        // Minus one, the default, marks a sound with no channel assigned.
        this._channel = channel;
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
     * Sets the loop.
     * 
     * @param loop Should the player loop the sound.
     */
    public void setLoop(boolean loop) {
        this._loop = loop;
    }

    /**
     * Should the player loop the sound.
     * 
     * @return The boolean
     */
    public boolean isLoop() {
        return _loop;
    }

    /**
     * Sets the file locator
     * 
     * @param parserFileSource
     *            the location
     */
    public void setFileSource(FileSource parserFileSource) {
        this._fileSource = parserFileSource;

    }

}
