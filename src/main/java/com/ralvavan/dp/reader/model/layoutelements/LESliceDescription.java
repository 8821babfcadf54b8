package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Conf class for a layout element slice.
 * 
 */
public class LESliceDescription extends LayoutElementDescription{

    /** The serial version UID.*/
    private static final long serialVersionUID = 1L;
    
    /** Slice chronometer **/
    private int _chronometer;
    /** Score for slice completion*/
    private int _score;
    /** number of of images on slice*/
    private int _imageCount;
    /** Controller on list between a file and a pattern */
    private FileSource _imagesList;
    
    
    /**
     * Get slice chronometer.
     * 
     * @return The chrono time.
     */
    public int getChronometer() {
        // Zero until set.
        return _chronometer;
    }
    
    /**
     * Set slice chronometer.
     * 
     * @param chronometer The chrono time.
     */
    public void setChronometer(int chronometer) {
        // The value is stored as given; no unit or range is enforced here.
        _chronometer = chronometer;
    }
    
    /**
     * Get slice score.
     * 
     * @return The score value
     */
    public int getScore() {
        // Zero until set.
        return _score;
    }
    
    /**
     * Set slice score.
     * 
     * @param score The score value
     */
    public void setScore(int score) {
        _score = score;
    }
    
    /**
     * Get images number.
     * 
     * @return The images number
     */
    public int getImageCount() {
        return _imageCount;
    }
    
    /**
     * Set images number.
     * 
     * @param imageCount The images number
     */
    public void setImageCount(int imageCount) {
        // This count is stored apart from the file source and is never checked against it.
        _imageCount = imageCount;
    }
    
    /**
     * get the controller on list between a file and a pattern
     * 
     * @return Image param
     */
    public FileSource getImagesList() {
        // The name speaks of a list, but the value held is a single file source.
        return _imagesList;
    }
    
    /**
     * Set the controller on list between a file and a pattern
     * 
     * @param imagesList
     *            controller param
     */
    public void setImagesList(FileSource imagesList) {
        this._imagesList = imagesList;
    }

}
