/*
 * Adapts a List of beans to list rows, one view per item, built by reflection from a View class
 * that has a public constructor taking a Context. getView reuses a recycled view only when it is
 * one of the three supported item types. It then gives the view a position category where that
 * type takes one, and binds its bean. Any other view type raises ClassFormatError.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Generic adapter
 * <p>
 * 
 *
 * @param <T>
 *            Bean class of the list
 */
public class AFGenAdapter<T> extends BaseAdapter{
	
	protected Context _context;
	protected List<T> _dataItems;
	/**
	 * Must be a View subclass with a public (Context) constructor, since getView instantiates it
	 * for every row that has no reusable view.
	 */
	protected Class<?> _classItem;
	
	/**
	 * Constructor
	 * 
	 * @param c : Context
	 * @param dataItems : List of data
	 * @param classItem : Class of the item
	 */
	public AFGenAdapter(Context c, List<T> dataItems, Class<?> classItem){
		_context = c;
		// The list is stored, not copied, so the count and items follow later changes made by the
		// caller.
		_dataItems = dataItems;
		_classItem = classItem;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return _dataItems.size();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return _dataItems.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not stay stable across inserts or removals.
		return position;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		// A recycled view of another type is dropped, so a fresh item view is built instead of
		// hitting the error branch below.
		if (convertView != null && !isHandled(convertView))
		{
			v = null;
		}
		
		if (v == null) {
			try{
				Constructor<?> con = _classItem.getConstructor(Context.class);
				v = (View) con.newInstance(_context);
			}catch(Exception e){
				Log.e("AFGenAdapter", "Error when creating item : " + e);
				e.printStackTrace();
			}
		}
		
		if(v instanceof AFItem){
			AFItem<T> itemView = (AFItem<T>) v;
			
			// A one-item list gives Alone; with three items, positions 0, 1 and 2 get First,
			// Middle and Last.
			if( (position == 0) && position == (getCount()-1) )
				itemView.setItemPosition(AFItem.ItemPosition.Alone, position);
			else if( position == 0 )
				itemView.setItemPosition(AFItem.ItemPosition.First, position);
			else if( position == (getCount()-1) )
				itemView.setItemPosition(AFItem.ItemPosition.Last, position);
			else
				itemView.setItemPosition(AFItem.ItemPosition.Middle, position);
			
			itemView.updateModel(_dataItems.get(position));
			
		}else if(v instanceof AFItemOptimized){
			AFItemOptimized<T> itemView = (AFItemOptimized<T>) v;
			
			if( (position == 0) && position == (getCount()-1) )
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
			else if( position == 0 )
				itemView.setItemPosition(AFItemOptimized.ItemPosition.First, position);
			else if( position == (getCount()-1) )
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
			else
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);
			
			// The bean is passed only for an index inside the list; otherwise the view keeps its
			// previous model.
			if(position > -1 && position<_dataItems.size()){
				itemView.updateModel(_dataItems.get(position));
			}
			
		}else if(v instanceof AFIGenItem){
			AFIGenItem<T> itemView = (AFIGenItem<T>) v;
			itemView.updateModel(_dataItems.get(position));

		}else{
			throw new ClassFormatError(v.getClass().getName() + " is not supported in AFGenAdapter.");
		}
		return v;
	}
	
	private boolean isHandled(View v)
	{
		// Must match the three types getView dispatches on; keep both in step when adding an item
		// type.
		return v instanceof AFItem || v instanceof AFItemOptimized || v instanceof AFIGenItem;
	}
}
