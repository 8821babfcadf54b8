package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;

import java.util.ArrayList;

/**
 * This class describes a SubLayout content, located in a layout
 * 
 */
public class LESubLayoutDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 3762965902844864143L;
	/** this layoutElement scroll direction */
	private int _scrollDirection = LESubLayoutPageDescription.SCROLL_DIRECTION_NONE;
	private ArrayList<Page> _pages = new ArrayList<Page>();
	
	
	public void setPages(ArrayList<Page> pages) {
		// The list is taken as given, not copied, and later pages are added to it; the scroll
		// direction is not reset.
		_pages = pages;
	}

	public ArrayList<Page> getPages() {
		return _pages;
	}
	
	public void addPage(Page p) {
		// The page is appended before the size check, so the check below sees the list already
		// including it.
		_pages.add(p);
		// the first page gives the scroll direction of the sub layout
		if (_pages.size() == 1) {
			// Only the first page is cast; a first page of any other Page type throws
			// ClassCastException here, after it was already added.
			LESubLayoutPageDescription sublPage = (LESubLayoutPageDescription) p;
			setScrollDirection(sublPage.getScrollDirection());
		}
	}

	/**
	 * Sets this layoutElement scroll direction.
	 * 
	 * @param scrollDirection
	 *            the scroll direction
	 */
	public void setScrollDirection(int scrollDirection) {
		_scrollDirection = scrollDirection;
	}

	/**
	 * Gets this layoutElement scroll direction.
	 * 
	 * @return the scroll direction
	 */
	public int getScrollDirection() {
		return _scrollDirection;
	}
}
