/*
 * Describes one image element: image and thumbnail sources, caption texts and flags, an optional
 * relative content rectangle, pan-and-zoom data and an optional nested Ken Burns description.
 * Rectangles are stored as Constants.Rect values (origin and size). Callers exchange them as
 * Android RectF values (left, top, right, bottom), and each getter builds a new RectF.
 * getPZSizeToApply combines the real image size with the maximum width to get the size to render.
 * clone gives the copy its own sources, rectangle and Ken Burns description.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.Serializable;

public class LEImageDescription extends LayoutElementDescription implements Serializable
{
    private static final long serialVersionUID = 1L;

    private FileSource _imageSource;
    private FileSource _thumbSource;
    private String _fileName;
    private boolean _isUserInteractionEnabled;
    private boolean _isFullScreen;
    private boolean _isTransparentInLayout;
    private int _cellBackgroundColor;
    private boolean _isShowPageControl;
    private String _caption;
    private String _fullScreenCaption;
    private boolean _isButton = false;
    private boolean _isPanZoom = false;
    /**
     * Both formats start as "jpg" and change only through setters that accept "jpg", "jpeg" or
     * "png".
     */
    private String _pzImageFormat = "jpg";
    private String _pzReelImageFormat = "jpg";
    private int _pzMaxWidth;
    private int _pzTileWidth;

    /**
     * _pzRealWidth and _pzRealHeight are the full image size that getPZSizeToApply scales against
     * _pzMaxWidth.
     */
    private int _pzRealWidth;

    private int _pzRealHeight;

    private Constants.Rect _relContentRect;

    private KenBurnsDescription _kenBurnsDescription;
    
    private boolean _isShowedCaption = false;
    private boolean _isShowedCaptionFullScreen = false;

    public LEImageDescription()
    {
        super();
    }

    public FileSource getImageSource()
    {
        return _imageSource;
    }

    /**
     * Write-once: the source is stored only while none is held, and later calls are ignored.
     * Passing null while none is held leaves it unset. A clone copies the held source, so the
     * clone is write-once as well.
     */
    public void setImageSource(FileSource imageSource)
    {
        if (_imageSource == null)
        {
            _imageSource = imageSource;
        }
    }

    public FileSource getThumbSource()
    {
        return _thumbSource;
    }

    public void setThumbSource(FileSource thumbSource)
    {
        _thumbSource = thumbSource;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public void setFileName(String fileName)
    {
        _fileName = fileName;
    }

    public boolean isUserInteractionEnabled()
    {
        return _isUserInteractionEnabled;
    }

    public void setUserInteractionEnabled(boolean isUserInteractionEnabled)
    {
        _isUserInteractionEnabled = isUserInteractionEnabled;
    }

    public boolean isFullScreen()
    {
        return _isFullScreen;
    }

    public void setFullScreen(boolean fullScreen)
    {
        this._isFullScreen = fullScreen;
    }

    public boolean isTransparentInLayout()
    {
        return _isTransparentInLayout;
    }

    public void setTransparentInLayout(boolean isTransparentInLayout)
    {
        _isTransparentInLayout = isTransparentInLayout;
    }

    /**
     * Turns origin and size into edges. For example, origin (0.1, 0.2) with size (0.5, 0.4) gives
     * RectF(0.1, 0.2, 0.6, 0.6). Returns null when no rectangle is stored. A new RectF is built on
     * each call, so editing it does not change the stored rectangle.
     */
    public RectF getRelativeContentRect()
    {
        return (_relContentRect != null) ? new RectF((float) _relContentRect.origin.x, (float) _relContentRect.origin.y, (float) (_relContentRect.origin.x + _relContentRect.size.width),
                (float) (_relContentRect.origin.y + _relContentRect.size.height)) : null;
    }

    /**
     * Stores the given object itself, null included, so this overload is the one that can clear
     * the rectangle.
     */
    public void setRelativeTransformRect(Constants.Rect relContentRect)
    {
        _relContentRect = relContentRect;
    }

    /**
     * Width and height come from edge differences. A null argument is ignored and leaves the
     * previous rectangle in place.
     */
    public void setRelativeTransformRect(RectF relContentRect)
    {
        if (relContentRect != null)
            _relContentRect = new Constants.Rect(relContentRect.left, relContentRect.top, relContentRect.right - relContentRect.left, relContentRect.bottom
                    - relContentRect.top);
    }

    public int getCellBackgroundColor()
    {
        return _cellBackgroundColor;
    }

    public void setCellBackgroundColor(int cellBackgroundColor)
    {
        _cellBackgroundColor = cellBackgroundColor;
    }

    /**
     * Getter for the page-control flag, whose method name starts with an underscore.
     */
    public boolean _isShowPageControl()
    {
        return _isShowPageControl;
    }

    public void setShowPageControl(boolean isShowPageControl)
    {
        _isShowPageControl = isShowPageControl;
    }

    public void setCaption(String legende)
    {
        _caption = legende;
    }

    public String getCaption()
    {
        return _caption;
    }

    public boolean isShowedCaption()
    {
        return _isShowedCaption;
    }

    public void setShowedCaption(boolean showed)
    {
        _isShowedCaption = showed;
    }
    
    public boolean isShowedCaptionFullScreen()
    {
        return _isShowedCaptionFullScreen;
    }

    public void setShowedCaptionFullScreen(boolean showed)
    {
        _isShowedCaptionFullScreen = showed;
    }
    
    public void setFullScreenCaption(String fullScreenCaption)
    {
        _fullScreenCaption = fullScreenCaption;
    }

    public String getFullScreenCaption()
    {
        return _fullScreenCaption;
    }

    public boolean isPanZoom()
    {
        return _isPanZoom;
    }

    public void setPanZoom(boolean isPanZoom)
    {
        this._isPanZoom = isPanZoom;
    }

    public int getPZMaxWidth()
    {
        return _pzMaxWidth;
    }

    public void setPZMaxWidth(int pzMaxWidth)
    {
        _pzMaxWidth = pzMaxWidth;
    }

    public int getPZTileWidth()
    {
        return _pzTileWidth;
    }

    public void setPZTileWidth(int pzTileWidth)
    {
        _pzTileWidth = pzTileWidth;
    }

    public String getPZImageFormat()
    {
        return _pzImageFormat;
    }

    /**
     * Exact, case-sensitive match: "PNG" or "gif" leaves the previous format unchanged.
     * setPZReelImageFormat follows the same rule.
     */
    public void setPZImageFormat(String pzImageFormat)
    {
        if (pzImageFormat.contentEquals("jpg") || pzImageFormat.contentEquals("jpeg") || pzImageFormat.contentEquals("png"))
            _pzImageFormat = pzImageFormat;
    }

    public String getPZReelImageFormat()
    {
        return _pzReelImageFormat;
    }

    public void setPZReelImageFormat(String pzReelImageFormat)
    {
        if (pzReelImageFormat.contentEquals("jpg") || pzReelImageFormat.contentEquals("jpeg") || pzReelImageFormat.contentEquals("png"))
            _pzReelImageFormat = pzReelImageFormat;
    }

    public KenBurnsDescription getKenBurnsDescription()
    {
        return _kenBurnsDescription;
    }

    public void setKenBurnsDescription(KenBurnsDescription kenBurnsDescription)
    {
        _kenBurnsDescription = kenBurnsDescription;
    }

    /**
     * super.clone copies primitives and references. Each of the four mutable members below that is
     * present is then replaced by its own clone, so editing the copy's sources, rectangle or
     * animation does not reach the original.
     */
    @Override
    public Object clone()
    {
        LEImageDescription elem = (LEImageDescription) super.clone();

        if (_imageSource != null)
        {
            elem._imageSource = (FileSource) _imageSource.clone();
        }

        if (_thumbSource != null)
        {
            elem._thumbSource = (FileSource) _thumbSource.clone();
        }

        if (_relContentRect != null)
        {
            elem._relContentRect = (Constants.Rect) _relContentRect.clone();
        }

        if (_kenBurnsDescription != null)
        {
            elem._kenBurnsDescription = (KenBurnsDescription) _kenBurnsDescription.clone();
        }
        return elem;
    }

    public void setPZRealWidth(int pZRealWidth)
    {
        _pzRealWidth = pZRealWidth;
    }

    public int getPZRealWidth()
    {
        return _pzRealWidth;
    }

    public void setPZRealHeight(int pZRealHeight)
    {
        _pzRealHeight = pZRealHeight;
    }

    public int getPZRealHeight()
    {
        return _pzRealHeight;
    }

    /**
     * Scales down so the longer side fits _pzMaxWidth, and never scales up. A landscape or square
     * image is scaled by its width: 4000x3000 with a maximum of 2048 gives a scale of 0.512 and a
     * size of 2048x1536. A portrait image is scaled by its height: 3000x4000 gives 1536x2048.
     * Adding 0.5 before the cast rounds to the nearest integer. When both real sizes are 0, the
     * ratio is NaN, both tests fail, the scale stays 1 and the rect is empty.
     */
    public Rect getPZSizeToApply()
    {
        float scale = 1;
        if (_pzRealWidth * 1.f / _pzRealHeight >= 1)
        {
            if (_pzMaxWidth < _pzRealWidth)
                scale = _pzMaxWidth * 1.f / _pzRealWidth;
        }
        else if (_pzRealWidth * 1.f / _pzRealHeight < 1)
        {
            if (_pzMaxWidth < _pzRealHeight)
                scale = _pzMaxWidth * 1.f / _pzRealHeight;
        }

        return new Rect(0, 0, (int) ((_pzRealWidth * scale) + 0.5f), (int) ((_pzRealHeight * scale) + 0.5f));
    }

    public void setIsButton(boolean b)
    {
        _isButton = b;
    }

    public boolean isButton()
    {
        return _isButton;
    }
    
    /**
     * Non-static inner class, so each instance belongs to an enclosing LEImageDescription. It
     * holds relative start and end frames as RectF, absolute frames stored as Constants.Rect, and
     * delay, duration, curve, amplitude and mode values.
     */
    public class KenBurnsDescription implements Cloneable, Serializable
    {

        private static final long serialVersionUID = -5893909699767738728L;
        private RectF _kenBurnsRelStartFrame = null;
        private RectF _kenBurnsRelEndFrame = null;

        private Constants.Rect _kenBurnsAbsStartFrame;
        private Constants.Rect _kenBurnsAbsEndFrame;
        private float _kenBurnsDelay;
        private float _kenBurnsDuration;
        private String _kenBurnsCurve;
        private float _kenBurnsAmplitude;

        private String _kenBurnsMode;

        /**
         * Only the two relative frames count. Absolute frames, timing and mode do not affect
         * validity.
         */
        public boolean isValid()
        {
            return _kenBurnsRelStartFrame != null && _kenBurnsRelEndFrame != null;
        }

        public RectF getKenBurnsRelStartFrame()
        {
            return _kenBurnsRelStartFrame;
        }

        public void setKenBurnsRelStartFrame(RectF kenBurnsRelStartFrame)
        {
            _kenBurnsRelStartFrame = kenBurnsRelStartFrame;
        }

        public RectF getKenBurnsRelEndFrame()
        {
            return _kenBurnsRelEndFrame;
        }

        public void setKenBurnsRelEndFrame(RectF kenBurnsRelEndFrame)
        {
            _kenBurnsRelEndFrame = kenBurnsRelEndFrame;
        }

        /**
         * Uses the same origin-and-size to edges conversion as getRelativeContentRect, and returns
         * null until a frame has been set.
         */
        public RectF getKenBurnsStartFrame()
        {
            return (_kenBurnsAbsStartFrame != null) ? new RectF((float) _kenBurnsAbsStartFrame.origin.x, (float) _kenBurnsAbsStartFrame.origin.y, (float) (_kenBurnsAbsStartFrame.origin.x
                    + _kenBurnsAbsStartFrame.size.width), (float) (_kenBurnsAbsStartFrame.origin.y + _kenBurnsAbsStartFrame.size.height)) : null;
        }

        /**
         * null is ignored, so once an absolute start frame is set it cannot be cleared through
         * this setter. The end-frame setter below behaves the same way.
         */
        public void setKenBurnsStartFrame(RectF kenBurnsAbsStartFrame)
        {
            if (kenBurnsAbsStartFrame != null)
                _kenBurnsAbsStartFrame = new Constants.Rect(kenBurnsAbsStartFrame.left, kenBurnsAbsStartFrame.top, kenBurnsAbsStartFrame.right - kenBurnsAbsStartFrame.left,
                        kenBurnsAbsStartFrame.bottom - kenBurnsAbsStartFrame.top);
        }

        public RectF getKenBurnsEndFrame()
        {
            return (_kenBurnsAbsEndFrame != null) ? new RectF((float) _kenBurnsAbsEndFrame.origin.x, (float) _kenBurnsAbsEndFrame.origin.y, (float) (_kenBurnsAbsEndFrame.origin.x + _kenBurnsAbsEndFrame.size.width),
                    (float) (_kenBurnsAbsEndFrame.origin.y + _kenBurnsAbsEndFrame.size.height)) : null;
        }

        public void setKenBurnsEndFrame(RectF kenBurnsAbsEndFrame)
        {
            if (kenBurnsAbsEndFrame != null)
                _kenBurnsAbsEndFrame = new Constants.Rect(kenBurnsAbsEndFrame.left, kenBurnsAbsEndFrame.top, kenBurnsAbsEndFrame.right - kenBurnsAbsEndFrame.left,
                        kenBurnsAbsEndFrame.bottom - kenBurnsAbsEndFrame.top);
        }

        public float getKenBurnsDelay()
        {
            return _kenBurnsDelay;
        }

        public void setKenBurnsDelay(float kenBurnsDelay)
        {
            _kenBurnsDelay = kenBurnsDelay;
        }

        public float getKenBurnsDuration()
        {
            return _kenBurnsDuration;
        }

        public void setKenBurnsDuration(float kenBurnsDuration)
        {
            _kenBurnsDuration = kenBurnsDuration;
        }

        public String getKenBurnsCurve()
        {
            return _kenBurnsCurve;
        }

        public void setKenBurnsCurve(String kenBurnsCurve)
        {
            _kenBurnsCurve = kenBurnsCurve;
        }

        public float getKenBurnsAmplitude()
        {
            return _kenBurnsAmplitude;
        }

        public void setKenBurnsAmplitude(float kenBurnsAmplitude)
        {
            _kenBurnsAmplitude = kenBurnsAmplitude;
            
        }

        public void setKenBurnsMode(String mode)
        {
            _kenBurnsMode = mode;
        }

        /**
         * Defaults to FIT_MODE_FILL, including when no mode is set. Returns FIT_MODE_FIT when the
         * string contains "fit" anywhere, e.g. "aspectfit", or is exactly "1101". Anything else,
         * such as "fill", stays FILL.
         */
        public int getKenBurnsMode()
        {
            int mode = KenBurnsImageView.FIT_MODE_FILL;
            if (_kenBurnsMode != null)
            {
                if (_kenBurnsMode.contains("fit") || _kenBurnsMode.contentEquals("1101"))
                    mode = KenBurnsImageView.FIT_MODE_FIT;
            }
            return mode;
        }

        /**
         * Because the class implements Cloneable, super.clone does not throw here, so elem is
         * non-null below. The absolute frames get their own copies, but the relative RectF frames
         * are not copied, so the original and the copy share them.
         */
        @Override
        public Object clone()
        {
            KenBurnsDescription elem = null;

            try
            {
                elem = (KenBurnsDescription) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }

            if (_kenBurnsAbsStartFrame != null)
            {
                elem._kenBurnsAbsStartFrame = (Constants.Rect) _kenBurnsAbsStartFrame.clone();
            }

            if (_kenBurnsAbsEndFrame != null)
            {
                elem._kenBurnsAbsEndFrame = (Constants.Rect) _kenBurnsAbsEndFrame.clone();
            }
            return elem;
        }

    }
}
