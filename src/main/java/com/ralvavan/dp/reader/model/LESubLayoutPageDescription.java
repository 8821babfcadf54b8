/*
 * Extends Page with a fade size, 5 by default, and a scroll direction that starts at
 * SCROLL_DIRECTION_NONE. The setter stores any int as given, without checking it against the four
 * SCROLL_DIRECTION constants.
 */
package com.ralvavan.dp.reader.model;

public class LESubLayoutPageDescription extends Page
{
//	properties
	private float       fadeSize            = 5;
	private int         scrollDirection     = SCROLL_DIRECTION_NONE;
	
//	"class" constants
	public static final int     SCROLL_DIRECTION_NONE        		= 0;
	public static final int     SCROLL_DIRECTION_VERTICAL    		= 1;
	public static final int     SCROLL_DIRECTION_HORIZONTAL  		= 2;
	public static final int     SCROLL_DIRECTION_HORIZONTAL_FLIPPED = 3;
	
	public LESubLayoutPageDescription()
	{
		super();
	}
	
	public void setFadeSize(float fadeSize)
	{
		this.fadeSize = fadeSize;
	}
	
	public float getFadeSize()
	{
		return this.fadeSize;
	}
	
	public void setScrollDirection(int scrollDirection)
	{
		this.scrollDirection = scrollDirection;
	}
	
	public int getScrollDirection()
	{
		return this.scrollDirection;
	}
}
