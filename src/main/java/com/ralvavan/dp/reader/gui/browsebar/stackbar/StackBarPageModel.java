package com.ralvavan.dp.reader.gui.browsebar.stackbar;

/**
 * Page entry for one thumbnail; indexes locate the page inside the article list used to build the
 * bar.
 */
public class StackBarPageModel
{

	private String _thumbnailPath;
	private int _gap;
	private int _pageIndex;
	private int _articleIndex;

	/**
	 * Constructor
	 */
	public StackBarPageModel()
	{
		// Defaults mark an unset model: empty path and -1 indexes, which are never valid
		// positions.
		_thumbnailPath = "";
		_pageIndex = -1;
		_articleIndex = -1;
	}

	/**
	 * Retrieve the <code>path</code> of the page preview used as thumbnail
	 * 
	 * @return <code>String</code>
	 */
	public String getThumbnailPath()
	{
		return _thumbnailPath;
	}

	/**
	 * Set the <code>path</code> of the page preview used as thumbnail
	 * 
	 * @param thumbnailPath
	 *            <code>String</code>
	 */
	public void setThumbnailPath(String thumbnailPath)
	{
		_thumbnailPath = thumbnailPath;
	}

	/**
	 * Retrieve the index number of page in its article
	 * 
	 * @return <code>int</code> from 0..n
	 */
	public int getPageIndex()
	{
		return _pageIndex;
	}

	/**
	 * Set the index number of page in its article
	 * 
	 * @param pageIndex
	 *            <code>int</code>
	 */
	public void setPageIndex(int pageIndex)
	{
		// Counts all pages of the article even when only the first page is shown.
		this._pageIndex = pageIndex;
	}

	/**
	 * Retrieve the index number of article
	 * 
	 * @return <code>int</code> from 0..n
	 */
	public int getArticleIndex()
	{
		return _articleIndex;
	}

	/**
	 * Set the index number of article
	 * 
	 * @param articleIndex
	 *            <code>int</code>
	 */
	public void setArticleIndex(int articleIndex)
	{
		this._articleIndex = articleIndex;
	}

	/**
	 * Retrieve the distance of space between two pages
	 * 
	 * @return <code>int</code>
	 */
	public int getGap()
	{
		return _gap;
	}

	/**
	 * Set the distance of space between two pages
	 * 
	 * @param gap
	 *            <code>int</code>
	 */
	public void setGap(int gap)
	{
		// Copied from the description's page gap when the bar data is built.
		this._gap = gap;
	}

}
