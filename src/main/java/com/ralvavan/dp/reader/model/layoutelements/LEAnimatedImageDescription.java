package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;

/**
 * Description of an animated image layout element, holding its frame rate, scroll settings,
 * indicator style and the ordered list of frame file sources.
 */
public class LEAnimatedImageDescription extends LESoundDescription
{
    public static final int INDICATOR_STYLE_NONE = 0;
    public static final int INDICATOR_STYLE_DEFAULT = 1;
    public static final int INDICATOR_STYLE_WHITE = 2;
    public static final int INDICATOR_STYLE_BLACK = 3;

    private static final long serialVersionUID = -6746802622771589806L;

    /**
     * Defaults to -7 until a direction is set explicitly.
     */
    private int _direction = -7;
    private float _scrollStepSize = -1;
    private int _indicatorStyle = INDICATOR_STYLE_NONE;
    private float _animationFrameRate;

    private ArrayList<String> _filePaths;
    private ArrayList<FileSource> _fileSources;
    
    public LEAnimatedImageDescription()
    {
        super();

        // Default values
        _animationFrameRate = 1.f / 24.f;

        _fileSources = new ArrayList<FileSource>();
    }

    /***
     * The direction supported by the image scroller
     *
     * @return The direction supported by the image scroller
     */
    public int getDirection()
    {
        return _direction;
    }

    /***
     * Set the direction supported by the image scroller<br>
     *
     * @param direction     The direction supported by the image scroller
     */
    public void setDirection(int direction)
    {
        _direction = direction;
    }

    public float getScrollStepSize()
    {
        return _scrollStepSize;
    }

    /**
     * @param scrollStepSize The scroll step size (Default is -1)
     */
    public void setScrollStepSize(float scrollStepSize)
    {
        _scrollStepSize = scrollStepSize;
    }

    /**
     * Which kind of indicator should be shown ?
     */
    public int getIndicatorStyle()
    {
        return _indicatorStyle;
    }

    /**
     * Which kind of indicator could we display
     * @param indicatorStyle The choosen indicator (Default is INDICATOR_STYLE_NONE)
     */
    public void setIndicatorStyle(int indicatorStyle)
    {
        _indicatorStyle = indicatorStyle;
    }

    public void setAnimationFrameRate(float frameRate)
    {
        _animationFrameRate = frameRate;
    }

    public float getAnimationFrameRate()
    {
        return _animationFrameRate;
    }

    public void addFileSource(FileSource parserFileSource)
    {
        _fileSources.add(parserFileSource);
    }

    /**
     * Returns the live list, so changes made by callers are visible here.
     */
    public ArrayList<FileSource> getFileSources()
    {
        return _fileSources;
    }

    public ArrayList<String> getFilePaths()
    {
        // Paths are resolved once, on first call, and cached. File sources added afterwards never
        // appear in the cached list.
        if (_filePaths == null)
        {
            _filePaths = new ArrayList<String>();

            for (FileSource fs : _fileSources)
            {
                // Requires the document controller to be available at the moment the paths are
                // first requested.
                _filePaths.add(AVEDocumentController.getDocumentController().getPathForFileSource(fs));
            }
        }

        return _filePaths;
    }
}
