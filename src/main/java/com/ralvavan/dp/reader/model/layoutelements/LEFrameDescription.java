/*
 * Holds the fill settings of a frame element: one solid color, a pair of colors with a direction
 * for a gradient, and an optional colors string. The ints start at 0 and the direction at left.
 * getFrameType reads all of these to choose simple, gradient or complex drawing, so set the colors
 * before asking for the type.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEFrameDescription extends LayoutElementDescription
{
    public static final String GRADIENT_DIR_LEFT = "left";
    public static final String GRADIENT_DIR_TOP = "top";
    
    public static final int FRAME_TYPE_SIMPLE = 0;
    public static final int FRAME_TYPE_GRADIANT = 1;
    public static final int FRAME_TYPE_COMPLEX = 2;
    
    private static final long serialVersionUID = -138172207639164275L;
    private int _color;
    private int _color1;
    private int _color2;
    private String _gradientDirection;

    public LEFrameDescription()
    {
        super();

        _color = 0x00000000;
        _color1 = 0x00000000;
        _color2 = 0x00000000;
        _gradientDirection = GRADIENT_DIR_LEFT;
    }
    
    public int getColor()
    {
        return _color;
    }

    public void setColor(int color)
    {
        _color = color;
    }
    
    @Override
    public Object clone()
    {
        return (LEFrameDescription) super.clone();
    }

    public void setColor1(int color)
    {
        _color1 = color;
    }
    
    public int getColor1()
    {
        return _color1;
    }

    public void setColor2(int color)
    {
        _color2 = color;
    }
    
    public int getColor2()
    {
        return _color2;
    }

    public void setGradientDirection(String gradientDirection)
    {
        _gradientDirection = gradientDirection;
    }
    
    public String getGradientDirection()
    {
        return _gradientDirection;
    }

    /**
     * Gradient when _color is 0 and _color1 differs from _color2, e.g. 0, 0xFFFF0000, 0xFF0000FF.
     * Complex only when all three ints are 0 and setColors has stored a non-null string. Every
     * other case is simple.
     */
    public int getFrameType()
    {
        int frameType = FRAME_TYPE_SIMPLE;

        if (_color == 0 && (_color1 == 0 || _color1 != _color2))
        {
            if ((_color1 == 0 && _color2 == 0) || _color1 == _color2)
            {
                if (colors != null)
                {
                    frameType = FRAME_TYPE_COMPLEX;
                }
            }
            else
            {
                frameType = FRAME_TYPE_GRADIANT;
            }
        }
        else if (_color == 0)
        {
            _color = _color1;
        }

        return frameType;
    }
    
    /**
     * Package-private; getFrameType only checks whether it is null, never its content.
     */
    String colors = null;
    public void setColors(String colors)
    {
        this.colors = colors;
    }
    
}
