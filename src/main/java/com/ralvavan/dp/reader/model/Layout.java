/*
 * Holds a layout's page list next to the LayoutDescription that supplies its id, size and browse
 * bar. Those getters, and toString, forward to the description, so one must be set through the
 * constructor or setLayoutDescription before they are called.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Layout
{
	private List<Page> _pages = new ArrayList<Page>();
	private HashMap<String, Page> _mapPages;
	private LayoutDescription _layoutDescription;

	public Layout()
	{
		_mapPages = new HashMap<String, Page>();
	}
	
	public Layout(LayoutDescription layoutDesc)
	{
		_layoutDescription = layoutDesc;
	}
	
	public String getId()
	{
		return _layoutDescription.getId();
	}

	public Constants.Size getSize()
	{
		return _layoutDescription.getSize();
	}

	public List<Page> getPages()
	{
		return _pages;
	}
	
	/**
	 * Replaces the list reference itself; getPages returns that live list, so edits made through
	 * it change this layout.
	 */
	public void setPages(List<Page> pages){
	    _pages = pages;
	}

	@Override
	public String toString()
	{
		return "\nLayout [id=" + getId() + ", size=" + getSize() + ", pages="
				+ _pages + "]\n";
	}

	public BrowseBarDescription getBrowseBar()
	{
		return _layoutDescription.getBrowseBar();
	}

	public void setLayoutDescription(LayoutDescription layoutDescription)
	{
		_layoutDescription = layoutDescription;
	}

	public LayoutDescription getLayoutDescription()
	{
		return _layoutDescription;
	}
}
