/*
 * Adapts a list of rows, each an inner List of beans, to grid row views built by reflection from a
 * View class with a public Context constructor. Each row view gets a position category, the shared
 * click listener and its whole inner list. Views other than AFGridItem raise ClassFormatError.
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
public class AFGenGridAdapter<T> extends BaseAdapter{
	
	private Context _context;
	/**
	 * Each outer entry is one adapter row, so getItem returns an inner list rather than a single
	 * bean.
	 */
	private List<List<T>> _dataItems;
	private Class<?> _classItem;
	/**
	 * Set on every row view each time it is bound, so recycled views carry it as well.
	 */
	private AFGridItem.OnGridItemClickListener _onGridItemClickListener;
	
	/**
	 * Constructor
	 * 
	 * @param c : Context
	 * @param dataItems : List of data
	 * @param classItem : Class of the item
	 */
	public AFGenGridAdapter(Context c, List<List<T>> dataItems, Class<?> classItem, AFGridItem.OnGridItemClickListener listener){
		_context = c;
		_dataItems = dataItems;
		_classItem = classItem;
		_onGridItemClickListener = listener;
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
		return position;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A recycled view is reused whatever its type, so a view that is not an AFGridItem reaches
		// the error branch.
		if (v == null) {
			try{
				Constructor<?> con = _classItem.getConstructor(Context.class);
				v = (View) con.newInstance(_context);
			}catch(Exception e){
				// Only the message is logged, and v stays null when construction fails.
				Log.e("AFGenAdapter", "Error when creating item : " + e.getMessage());
			}
		}
		
		if(v instanceof AFGridItem){
			AFGridItem<T> itemView = (AFGridItem<T>) v;
			
			// A single row gives Alone; with four rows, rows 0 to 3 get First, Middle, Middle and
			// Last.
			if( (position == 0) && position == (getCount()-1) )
				itemView.setItemPosition(AFGridItem.ItemPosition.Alone, position);
			else if( position == 0 )
				itemView.setItemPosition(AFGridItem.ItemPosition.First, position);
			else if( position == (getCount()-1) )
				itemView.setItemPosition(AFGridItem.ItemPosition.Last, position);
			else
				itemView.setItemPosition(AFGridItem.ItemPosition.Middle, position);
			
			itemView.setOnGridItemClickListener(_onGridItemClickListener);
			
			itemView.updateModel(_dataItems.get(position));
			
		}else{
			throw new ClassFormatError(v.getClass().getName() + " is not supported in AFGenGridAdapter.");
		}
		return v;
	}

}
