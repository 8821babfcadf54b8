/*
 * Plain holder for one article of the stack bar: its page models, its title, a gap value and the
 * index of the page thumbnail shown in its column. Nothing here checks the values, and the page
 * list is stored and returned by reference, so changes made through getPagesModel reach the model
 * itself.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Article entry of the stack bar: the thumbnails of its pages, its title and the page shown last
 * in its column.
 */
public class StackBarArticleModel
{

	/**
	 * Starts as an empty list, so getPagesModel returns null only after setPagesModel is given
	 * null.
	 */
	private List<StackBarPageModel> _pagesModel;
	private String _articleTitle;
	/**
	 * Left at 0 by the constructor until setGap is called.
	 */
	private int _gap;
	/**
	 * Starts at 0; nothing here bounds it to the size of the page list.
	 */
	private int _currentIndexThumbnail;

	/**
	 * Constructor
	 */
	public StackBarArticleModel()
	{
		_pagesModel = new ArrayList<StackBarPageModel>();
		// The title starts as an empty string, not null.
		_articleTitle = "";
		_currentIndexThumbnail = 0;
	}

	/**
	 * Retrieve the models of the pages shown in the article column
	 * 
	 * @return <code>List</code> of {@link StackBarPageModel}
	 */
	public List<StackBarPageModel> getPagesModel()
	{
		return _pagesModel;
	}

	/**
	 * Set the models of the pages shown in the article column
	 * 
	 * @param pagesModel
	 *            <code>List</code> of {@link StackBarPageModel}
	 */
	public void setPagesModel(List<StackBarPageModel> pagesModel)
	{
		_pagesModel = pagesModel;
	}

	/**
	 * Retrieve the title of the article
	 * 
	 * @return <code>String</code>
	 */
	public String getArticleTitle()
	{
		return _articleTitle;
	}

	/**
	 * Set the title of the article
	 * 
	 * @param articleTitle
	 *            <code>String</code>
	 */
	public void setArticleTitle(String articleTitle)
	{
		_articleTitle = articleTitle;
	}

	/**
	 * Retrieve the distance of space between two articles
	 * 
	 * @return <code>int</code>
	 */
	public int getGap()
	{
		return _gap;
	}

	/**
	 * Set the distance of space between two articles
	 * 
	 * @param gap
	 *            <code>int</code>
	 */
	public void setGap(int gap)
	{
		_gap = gap;
	}

	/**
	 * Retrieve the index of the page thumbnail shown in the article column
	 * 
	 * @return <code>int</code> from 0..n
	 */
	public int getCurrentIndexThumbnail()
	{
		return _currentIndexThumbnail;
	}

	/**
	 * Set the index of the page thumbnail shown in the article column
	 * 
	 * @param currentIndexThumbnail
	 *            <code>int</code>
	 */
	public void setCurrentIndexThumbnail(int currentIndexThumbnail)
	{
		_currentIndexThumbnail = currentIndexThumbnail;
	}

}
