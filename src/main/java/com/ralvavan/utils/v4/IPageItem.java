package com.ralvavan.utils.v4;

import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Interface of a page view for {@link AFGenPageAdapter}: an {@link AFIGenItem} that gives back its
 * model and shows whether it is the current page.
 *
 * @param <T> Bean class of the pages
 */
public interface IPageItem<T> extends AFIGenItem<T> {

	/**
	 * @return the bean last given to {@link #updateModel(Object)}.
	 */
	public T getModel();

	/**
	 * Called when the selected page changes.
	 * 
	 * @param isCurrent : true for the selected page, false for the others
	 */
	public void highLightAsCurrentItem(boolean isCurrent);
}
