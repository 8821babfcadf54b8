/*
 * Base for grid rows: each row stores its place, index and click listener in protected fields that
 * subclasses read while binding their cells in updateModel.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Row view for {@link AFGenGridAdapter}: one row of the grid, bound to the list of the cells of
 * that row.
 * <p>
 * Subclasses need a public constructor taking only a Context (the adapter builds rows by
 * reflection) and report clicks on a cell to the listener the adapter sets.
 *
 * @param <T> Bean class of a cell
 */
public abstract class AFGridItem<T> extends LinearLayout {

	/**
	 * Place of the row in the grid.
	 */
	public enum ItemPosition {
		Alone, First, Middle, Last
	}

	/**
	 * Listener of the clicks on the cells of the grid.
	 */
	public interface OnGridItemClickListener {
		/**
		 * @param view : the cell view clicked
		 * @param data : the bean of the cell
		 */
		void onGridItemClick(View view, Object data);
	}

	/**
	 * Default place until setItemPosition is called.
	 */
	protected ItemPosition _itemPosition = ItemPosition.Alone;
	protected int _position;
	/**
	 * Null until the adapter sets it; subclasses read it when a cell is clicked.
	 */
	protected OnGridItemClickListener _onGridItemClickListener;

	public AFGridItem(Context context) {
		super(context);
	}

	/**
	 * Called by the adapter before {@link #updateModel(List)}.
	 * 
	 * @param itemPosition : place of the row in the grid
	 * @param position : position of the row
	 */
	public void setItemPosition(ItemPosition itemPosition, int position) {
		// Only the fields are stored; nothing is redrawn here, and the following updateModel
		// applies them.
		_itemPosition = itemPosition;
		_position = position;
	}

	public void setOnGridItemClickListener(OnGridItemClickListener listener) {
		_onGridItemClickListener = listener;
	}

	/**
	 * Binds the row to its cells.
	 */
	public abstract void updateModel(List<T> row);
}
