/*
 * Extends the generic list adapter with separator positions. Rows marked as separators report
 * themselves disabled, and the position category of every other row is worked out against the
 * nearest separators as well as the list ends. When no view is recycled, item views are built by
 * reflection the same way as in the base class.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic adapter 
 * 
 *
 * @param <T> Bean class of the list
 */
public class AFGenSeparatorAdapter<T> extends AFGenAdapter<T> {

	/**
	 * Adapter positions marked as separators. add does no duplicate check, and each lookup is a
	 * linear contains.
	 */
	private ArrayList<Integer> _separatorPositions;
	
	/**
	 * Constructor
	 * 
	 * @param c : Context
	 * @param dataItems : List of data
	 * @param classItem : Class of the item
	 */
	public AFGenSeparatorAdapter(Context c, List<T> dataItems, Class<?> classItem) {
		super(c, dataItems, classItem);
		_separatorPositions = new ArrayList<Integer>();
	}
	
	public void addSeparator(int pos) {
		_separatorPositions.add(pos);
	}
	
	/**
	 * Takes an Integer so that ArrayList.remove(Object) removes the value; an int argument would
	 * remove by index instead.
	 */
	public void removeSeparator(Integer pos) {
		_separatorPositions.remove(pos);
	}
	
	public boolean areAllItemsEnabled()
	{
	    // Returning false makes ListView ask isEnabled for each row, which is what disables the
	    // separators.
	    return false;
	}
	
	public boolean isEnabled(int position)	{
		// The int is boxed, so contains compares by value.
		return !_separatorPositions.contains(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike the base class, a recycled view is reused whatever its type, so an unsupported
		// view falls to the error branch.
		View v = convertView;
		
		if (v == null) {
			try{
				Constructor<?> con = _classItem.getConstructor(Context.class);
				v = (View) con.newInstance(_context);
			}catch(Exception e){
				Log.e("AFGenAdapter", "Error when creating item : " + e.getMessage());
			}
		}
		
		if(v instanceof AFItem){
			AFItem<T> itemView = (AFItem<T>) v;
			
			// With a separator at 3, item 2 is Last and item 4 is First, and an item between
			// separators at 3 and 5 is Alone. Separator rows get no special view here and are
			// bound like items.
			if ((position == 0 || _separatorPositions.contains(position-1)) && (position == (getCount()-1) || (_separatorPositions.contains(position+1)))) {
				itemView.setItemPosition(AFItem.ItemPosition.Alone,position);
			} 
			else if ((position == 0 || _separatorPositions.contains(position-1))) {
				itemView.setItemPosition(AFItem.ItemPosition.First,position);
			} 
			else if ((position == (getCount()-1)) || (_separatorPositions.contains(position+1))) {
				itemView.setItemPosition(AFItem.ItemPosition.Last,position);
			} 
			else {
				itemView.setItemPosition(AFItem.ItemPosition.Middle,position);
			}

			itemView.updateModel(_dataItems.get(position));
		}
		else if(v instanceof AFItemOptimized){
			AFItemOptimized<T> itemView = (AFItemOptimized<T>) v;
			
			// Same neighbour rules as above, applied to the optimized item type.
			if ((position == 0 || _separatorPositions.contains(position-1)) && (position == (getCount()-1) || (_separatorPositions.contains(position+1)))) {
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Alone,position);
			} 
			else if ((position == 0 || _separatorPositions.contains(position-1))) {
				itemView.setItemPosition(AFItemOptimized.ItemPosition.First,position);
			} 
			else if ((position == (getCount()-1)) || (_separatorPositions.contains(position+1))) {
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Last,position);
			} 
			else {
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Middle,position);
			}

			itemView.updateModel(_dataItems.get(position));
		}
		else if(v instanceof AFIGenItem){
			AFIGenItem<T> itemView = (AFIGenItem<T>) v;
			itemView.updateModel(_dataItems.get(position));

		}
		else{
			throw new ClassFormatError(v.getClass().getName() + " is not supported in AFGenSeparatorAdapter.");
		}
		return v;
	}

}
