/*
 * Adds stack bar layout settings to the browse bar ones: article width, height and gap, page gap,
 * a bar position and a scroll deceleration mode, all stored without checks and starting at 0.
 */
package com.ralvavan.dp.reader.model.gui;

public class StackBarDescription extends BrowseBarDescription {
	
	public static final int BAR_POSITION_TOP = 1;
	public static final int BAR_POSITION_BOTTOM = 0;
	
	public static final int SCROL_DECELERATION_SLOW = 1;
	public static final int SCROL_DECELERATION_FAST = 0;
	
	//specific attributes
	private int _articleWidth;
	private int _articleHeight;			
	private int _articleGap;			
	private int _pageGap;			
	/**
	 * Kept apart from the inherited position; BAR_POSITION_TOP and BAR_POSITION_BOTTOM share the
	 * values 1 and 0 with POSITION_TOP and POSITION_BOTTOM.
	 */
	private int _barPosition;
	/**
	 * Starts at 0, which equals SCROL_DECELERATION_FAST.
	 */
	private int _scrollDeceleration;	

	public int getArticleWidth() {
		return _articleWidth;
	}
	public void setArticleWidth(int articleWidth) {
		this._articleWidth = articleWidth;
	}

	public int getArticleHeight() {
		return _articleHeight;
	}
	public void setArticleHeight(int articleHeight) {
		this._articleHeight = articleHeight;
	}

	public int getArticleGap() {
		return _articleGap;
	}
	public void setArticleGap(int articleGap) {
		this._articleGap = articleGap;
	}

	public int getPageGap() {
		return _pageGap;
	}
	public void setPageGap(int pageGap) {
		this._pageGap = pageGap;
	}

	public int getBarPosition() {
		return _barPosition;
	}
	public void setBarPosition(int barPosition) {
		this._barPosition = barPosition;
	}

	public int getScrollDeceleration() {
		return _scrollDeceleration;
	}
	public void setScrollDeceleration(int scrollDeceleration) {
		this._scrollDeceleration = scrollDeceleration;
	}
}
