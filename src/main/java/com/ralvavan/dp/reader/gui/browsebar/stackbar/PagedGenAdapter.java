/*
 * Lets the superclass build or reuse each item view, then gives every PagedArticleItem among them
 * the StackBar passed to the constructor.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

/**
 * Generic adapter of the stack bar: builds its items like {@link AFGenAdapter} and hands each
 * article item the bar that controls it.
 * 
 * @param <T>
 *            Bean class of the list
 */
public class PagedGenAdapter<T> extends AFGenAdapter<T>
{

	private StackBar _stackBar;

	/**
	 * Constructor
	 * 
	 * @param c : Context
	 * @param dataItems : List of data
	 * @param classItem : Class of the item
	 * @param stackBar : Bar the items belong to
	 */
	public PagedGenAdapter(Context c, List<T> dataItems, Class<?> classItem, StackBar stackBar)
	{
		super(c, dataItems, classItem);
		_stackBar = stackBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The bar is set on every call, reused views included, so a recycled item always refers to
		// this adapter's bar.
		View v = super.getView(position, convertView, parent);

		// Item views of any other type are returned untouched.
		if (v instanceof PagedArticleItem)
		{
			((PagedArticleItem) v).setStackBarController(_stackBar);
		}

		return v;
	}
}
