/*
 * Base item view for list adapters, keeping the place and index of its row in protected fields for
 * subclasses to use when binding data.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Item view for {@link AFGenAdapter} and {@link AFGenSeparatorAdapter}.
 * <p>
 * Subclasses need a public constructor taking only a Context (the adapters build items by
 * reflection).
 *
 * @param <T> Bean class of the list
 */
public abstract class AFItem<T> extends LinearLayout {

	/**
	 * Place of the item in its group of rows.
	 */
	public enum ItemPosition {
		Alone, First, Middle, Last
	}

	/**
	 * Alone until setItemPosition is called; both fields are overwritten before each bind.
	 */
	protected ItemPosition _itemPosition = ItemPosition.Alone;
	protected int _position;

	public AFItem(Context context) {
		super(context);
	}

	/**
	 * Called by the adapter before {@link #updateModel(Object)}.
	 * 
	 * @param itemPosition : place of the row in its group
	 * @param position : position of the row in the list
	 */
	public void setItemPosition(ItemPosition itemPosition, int position) {
		// Nothing is redrawn here; the updateModel that follows reads these fields.
		_itemPosition = itemPosition;
		_position = position;
	}

	/**
	 * Binds the item to the data at its position.
	 */
	public abstract void updateModel(T data);
}
