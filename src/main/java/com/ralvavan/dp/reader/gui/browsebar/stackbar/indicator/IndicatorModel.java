/*
 * Plain holder tying a title to a horizontal span, given by x and width in pixels, and to the
 * StackBarArticleModel it stands for. The title is kept apart from the article model's own title,
 * and no constructor sets anything, so the title and article model start null and the numbers
 * start at 0.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBarArticleModel;

/**
 * Title entry of the article indicator: where the article column lies on screen and which article
 * it stands for.
 */
public class IndicatorModel
{

	private String _articleTitle;
	/**
	 * With _width the span runs from x to x + width; nothing here keeps the two in step with the
	 * article's column.
	 */
	private int _x;
	private int _width;
	/**
	 * Held by reference, not copied, so changes to the article model are seen through
	 * getArticleModel.
	 */
	private StackBarArticleModel _articleModel;

	/**
	 * Retrieve the title shown for the article
	 * 
	 * @return <code>String</code>
	 */
	public String getArticleTitle()
	{
		return _articleTitle;
	}

	/**
	 * Set the title shown for the article
	 * 
	 * @param articleTitle
	 *            <code>String</code>
	 */
	public void setArticleTitle(String articleTitle)
	{
		_articleTitle = articleTitle;
	}

	/**
	 * Retrieve the left position of the article column, in pixels from the left of the bar
	 * 
	 * @return <code>int</code>
	 */
	public int getX()
	{
		return _x;
	}

	/**
	 * Set the left position of the article column, in pixels from the left of the bar
	 * 
	 * @param x
	 *            <code>int</code>
	 */
	public void setX(int x)
	{
		_x = x;
	}

	/**
	 * Retrieve the width of the article column, in pixels
	 * 
	 * @return <code>int</code>
	 */
	public int getWidth()
	{
		return _width;
	}

	/**
	 * Set the width of the article column, in pixels
	 * 
	 * @param width
	 *            <code>int</code>
	 */
	public void setWidth(int width)
	{
		_width = width;
	}

	/**
	 * Retrieve the article model the title stands for
	 * 
	 * @return {@link StackBarArticleModel}
	 */
	public StackBarArticleModel getArticleModel()
	{
		return _articleModel;
	}

	/**
	 * Set the article model the title stands for
	 * 
	 * @param articleModel
	 *            {@link StackBarArticleModel}
	 */
	public void setArticleModel(StackBarArticleModel articleModel)
	{
		_articleModel = articleModel;
	}

}
