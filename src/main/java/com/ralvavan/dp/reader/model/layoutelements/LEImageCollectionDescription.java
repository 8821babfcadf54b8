/*
 * Describes a gallery of images: display flags for the layout and for full screen, background
 * colors, a start index, slideshow timing and effect, and Ken Burns settings. Child image
 * descriptions are appended in order and handed out as the live list. The slideshow effect is kept
 * as a string and turned into a number only when read. Durations are kept as floats, with
 * millisecond values derived on each call by multiplying by 1000.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class LEImageCollectionDescription extends LayoutElementDescription
{

    private static final long serialVersionUID = 1L;

    public static final int SLIDESHOW_EFFECT_NONE = 0;
    /**
     * These are the numbers getSlideshowEffect returns when the stored effect is a word rather
     * than a number.
     */
    public static int SLIDESHOW_EFFET_SWYPE = 250;
    public static int SLIDESHOW_EFFECT_FADE = 251;

    private int _backgroundColor;
    private int _cellBackgroundColor;

    private boolean _isUseBackgroundInLayout;
    private boolean _isShowPageControl;
    private boolean _isShowPageControlFullScreen;
    private boolean _isCanScroll;
    private boolean _isCanScrollFullScreen;
    private boolean _isShowCaptionFullScreen;

    private boolean _isFullScreen;

    private ArrayList<LEImageDescription> _layoutElementsImageDesc;
    private int _startIndex;
    private float _slideshowTransitionDuration;
    private float _slideshowImageDuration;
    private String _slideshowEffect;

    private boolean _isShowCaption;

    private float _kenBurnsDelay;

    private float _kenBurnsDuration;

    private float _kenBurnsAmplitude;

    private String _kenBurnsMode;

    public LEImageCollectionDescription()
    {
        super();
        _layoutElementsImageDesc = new ArrayList<LEImageDescription>();
        _startIndex = 0;
        _slideshowTransitionDuration = 0;
        _slideshowImageDuration = 0;
        // The default "0" parses to SLIDESHOW_EFFECT_NONE. Captions start enabled, while the
        // page-control, scroll and full-screen flags keep Java's default of false.
        _slideshowEffect = "0";
        _isShowCaption = true;
    }

    public boolean isFullScreen()
    {
        return _isFullScreen;
    }

    public void setFullScreen(boolean isFullScreen)
    {
        _isFullScreen = isFullScreen;
    }
    
    /**
     * Both overrides read and write this class's own field, so a value held by the base class is
     * not used for collections.
     */
    @Override
    public int getBackgroundColor()
    {
        return _backgroundColor;
    }
    
    @Override
    public void setBackgroundColor(int backgroundColor)
    {
        _backgroundColor = backgroundColor;
    }
    
    public int getCellBackgroundColor()
    {
        return _cellBackgroundColor;
    }

    public void setCellBackgroundColor(int cellBackgroundColor)
    {
        _cellBackgroundColor = cellBackgroundColor;
    }

    @Deprecated
    public boolean isUseBackgroundInLayout()
    {
        return _isUseBackgroundInLayout;
    }

    @Deprecated
    public void setUseBackgroundInLayout(boolean isUseBackgroundInLayout)
    {
        _isUseBackgroundInLayout = isUseBackgroundInLayout;
    }

    public boolean isShowPageControl()
    {
        return _isShowPageControl;
    }

    public void setShowPageControl(boolean isShowPageControl)
    {
        _isShowPageControl = isShowPageControl;
    }

    public boolean isShowPageControlFullScreen()
    {
        return _isShowPageControlFullScreen;
    }

    public void setShowPageControlFullScreen(boolean isShowPageControlFullScreen)
    {
        _isShowPageControlFullScreen = isShowPageControlFullScreen;
    }
    
    public boolean isCanScroll()
    {
        return _isCanScroll;
    }

    public void setCanScroll(boolean isCanScroll)
    {
        _isCanScroll = isCanScroll;
    }

    public boolean isCanScrollFullScreen()
    {
        return _isCanScrollFullScreen;
    }

    public void setCanScrollFullScreen(boolean isCanScrollFullScreen)
    {
        _isCanScrollFullScreen = isCanScrollFullScreen;
    }

    public boolean isShowCaption()
    {
        return _isShowCaption;
    }

    public void setShowCaption(boolean isShowCaption)
    {
        _isShowCaption = isShowCaption;
    }

    /**
     * True as soon as any child has a non-null, non-empty caption. An empty list gives false. The
     * result does not depend on the _isShowCaption flag.
     */
    public boolean hasCaptionShowed()
    {
        boolean isShowCaption = false;

        for (LEImageDescription imageDesc : _layoutElementsImageDesc)
        {
            isShowCaption |= ((imageDesc.getCaption() != null) && (!imageDesc.getCaption().contentEquals("")));
        }
        return isShowCaption;
    }

    public boolean isShowCaptionFullScreen()
    {
        return _isShowCaptionFullScreen;
    }

    public void setShowCaptionFullScreen(boolean isShowCaptionFullScreen)
    {
        _isShowCaptionFullScreen = isShowCaptionFullScreen;
    }

    public int getStartIndex()
    {
        return _startIndex;
    }

    public void setStartIndex(int startIndex)
    {
        _startIndex = startIndex;
    }

    // Sub Layout Elements
    public List<LEImageDescription> getLayoutElementsImageDescription()
    {
        // Returns the live list, so changes made by the caller show up in this description.
        return _layoutElementsImageDesc;
    }

    /**
     * Appends with no null or duplicate check, so the order of calls is the list order.
     */
    public void addLayoutElementImageDescription(LEImageDescription e)
    {
        _layoutElementsImageDesc.add(e);
    }
    
    /**
     * The copy gets its own list, so adding or removing images on it leaves the original alone.
     * The LEImageDescription objects inside are shared, not cloned.
     */
    @Override
    public Object clone()
    {
        LEImageCollectionDescription elem = (LEImageCollectionDescription) super.clone();

        if (_layoutElementsImageDesc != null)
        {
            elem._layoutElementsImageDesc = new ArrayList<LEImageDescription>(_layoutElementsImageDesc);
        }
        
        return elem;
    }
    
    public float getSlideshowTransitionDuration()
    {
        return _slideshowTransitionDuration;
    }

    /**
     * Truncates toward zero: 1.25 gives 1250, 0.0004 gives 0. getSlideshowImageMsDuration works
     * the same way.
     */
    public long getSlideshowTransitionMsDuration()
    {
        return (long) (_slideshowTransitionDuration * 1000.f);
    }

    public void setSlideshowTransitionDuration(float slideshowTransitionDuration)
    {
        _slideshowTransitionDuration = slideshowTransitionDuration;
    }

    public float getSlideshowImageDuration()
    {
        return _slideshowImageDuration;
    }

    public long getSlideshowImageMsDuration()
    {
        return (long) (_slideshowImageDuration * 1000.f);
    }

    public void setSlideshowImageDuration(float slideshowImageDuration)
    {
        _slideshowImageDuration = slideshowImageDuration;
    }

    /**
     * A numeric string is parsed directly, e.g. "251" gives 251 and the default "0" gives 0.
     * Otherwise the text is searched: "swipe" gives SLIDESHOW_EFFET_SWYPE and "fade" gives
     * SLIDESHOW_EFFECT_FADE. Fade wins when both words appear, because it is tested last. Any
     * other text gives 0.
     */
    public int getSlideshowEffect()
    {
        int value = 0;
        try
        {
            value = Integer.parseInt(_slideshowEffect);
        }
        catch (NumberFormatException e)
        {
            if (_slideshowEffect.contains("swipe"))
                value = SLIDESHOW_EFFET_SWYPE;
            if (_slideshowEffect.contains("fade"))
                value = SLIDESHOW_EFFECT_FADE;
        }
        return value;
    }

    public void setSlideshowEffect(String slideshowEffect)
    {
        _slideshowEffect = slideshowEffect;
    }

    public float getKenBurnsAmplitude()
    {
        return _kenBurnsAmplitude;
    }

    public void setKenBurnsAmplitude(float _kenBurnsAmplitude)
    {
        this._kenBurnsAmplitude = _kenBurnsAmplitude;
    }

    public float getKenBurnsDelay()
    {
        return _kenBurnsDelay;
    }

    public void setKenBurnsDelay(float _kenBurnsDelay)
    {
        this._kenBurnsDelay = _kenBurnsDelay;
    }

    public float getKenBurnsDuration()
    {
        return _kenBurnsDuration;
    }

    public void setKenBurnsDuration(float _kenBurnsDuration)
    {
        this._kenBurnsDuration = _kenBurnsDuration;
    }

    /**
     * The mode is returned as the raw string; unlike KenBurnsDescription.getKenBurnsMode, nothing
     * here maps it to a fit mode.
     */
    public String getKenBurnsMode()
    {
        return _kenBurnsMode;
    }

    public void setKenBurnsMode(String mode)
    {
        _kenBurnsMode = mode;
    }
}
