/*
 * Base item view meant to be created once and rebound many times. Before each bind the adapter
 * stores the row's place and index, which subclasses read while refreshing the shown data.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Item view for {@link AFGenAdapter} and {@link AFGenSeparatorAdapter} that is built once and
 * rebound on each {@link #updateModel(Object)}.
 * <p>
 * Subclasses need a public constructor taking only a Context (the adapters build items by
 * reflection). The place of the row in its group is set before each bind and can be read with
 * {@link #getItemTypePosition()}.
 *
 * @param <T> Bean class of the list
 */
public abstract class AFItemOptimized<T> extends LinearLayout {

	/**
	 * Place of the item in its group of rows.
	 */
	public enum ItemPosition {
		Alone, First, Middle, Last
	}

	/**
	 * Alone by default; after reuse it holds the value from the latest setItemPosition.
	 */
	protected ItemPosition _itemPosition = ItemPosition.Alone;
	protected int _position;

	public AFItemOptimized(Context context) {
		super(context);
	}

	/**
	 * Called by the adapter before {@link #updateModel(Object)}.
	 * 
	 * @param itemPosition : place of the row in its group
	 * @param position : position of the row in the list
	 */
	public void setItemPosition(ItemPosition itemPosition, int position) {
		_itemPosition = itemPosition;
		_position = position;
	}

	/**
	 * @return the place of the row in its group, as set by the last bind.
	 */
	public ItemPosition getItemTypePosition() {
		// Returns the stored field as it is; before any bind it is Alone.
		return _itemPosition;
	}

	/**
	 * Binds the item to the data at its position; the view is reused, so all shown state should
	 * be overwritten.
	 */
	public abstract void updateModel(T data);
}
