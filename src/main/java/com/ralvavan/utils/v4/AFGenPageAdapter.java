/*
 * Builds each pager page by reflection from the item class, binds it to one bean, and uses that
 * bean as the page key. Keys are matched to views by equals against IPageItem.getModel(). The
 * adapter remembers the last container and the selected position, so notifyDataSetChanged and
 * onPageSelected can walk the pages already added and rebind or rehighlight them. Because lookup
 * relies on equals, beans that are equal to each other cannot be told apart: the first matching
 * child is taken.
 */
package com.ralvavan.utils.v4;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Generic pager adapter, the {@link PagerAdapter} counterpart of
 * {@link com.ralvavan.utils.adapter.AFGenAdapter}.
 * <p>
 * Each page is a view of the item class (a public constructor taking only a Context, implementing
 * {@link IPageItem}) bound to one bean of the list. The key object of a page is its bean:
 * {@link #instantiateItem(ViewGroup, int)} returns the bean and
 * {@link #getViewForObject(ViewGroup, Object)} finds its view back.
 *
 * @param <T> Bean class of the list
 */
public class AFGenPageAdapter<T> extends PagerAdapter {

	protected Context _context;
	protected List<T> _dataItems;
	protected Class<?> _classItem;

	/**
	 * The pager the pages were last added to.
	 */
	private ViewGroup _container;
	/**
	 * Read by instantiateItem, so pages built after a selection get the right highlight.
	 */
	private int _currentPosition = 0;

	/**
	 * Constructor
	 * 
	 * @param c : Context
	 * @param dataItems : List of data
	 * @param classItem : Class of the page view
	 */
	public AFGenPageAdapter(Context c, List<T> dataItems, Class<?> classItem) {
		_context = c;
		_dataItems = dataItems;
		_classItem = classItem;
	}

	@Override
	public int getCount() {
		return _dataItems.size();
	}

	/**
	 * Builds the page view, binds it to the bean at position and adds it to the container.
	 * 
	 * @return the bean at position (the key of the page)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Remembered for notifyDataSetChanged and onPageSelected, which receive no container.
		_container = container;
		T model = _dataItems.get(position);

		View v = null;
		try {
			Constructor<?> con = _classItem.getConstructor(Context.class);
			v = (View) con.newInstance(_context);
		} catch (Exception e) {
			Log.e("AFGenPageAdapter", "Error when creating item : " + e);
			e.printStackTrace();
		}

		// A failed reflective construction leaves v null, which fails this check and ends in
		// ClassFormatError. A view class that is not an IPageItem fails the same way.
		if (!(v instanceof IPageItem)) {
			throw new ClassFormatError(_classItem.getName() + " is not supported in AFGenPageAdapter.");
		}

		IPageItem<T> item = (IPageItem<T>) v;
		item.updateModel(model);
		item.highLightAsCurrentItem(position == _currentPosition);
		container.addView(v);

		return model;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = getViewForObject(container, object);
		if (v != null) {
			container.removeView(v);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Null keys never match, and views that are not IPageItem are never claimed.
		return view instanceof IPageItem && object != null && object.equals(((IPageItem<?>) view).getModel());
	}

	/**
	 * Keeps a page whose bean is still in the list (at its new position); drops the others.
	 */
	@Override
	public int getItemPosition(Object object) {
		int index = _dataItems.indexOf(object);
		// POSITION_NONE makes the pager destroy the page. A bean moved from index 3 to 1 returns
		// 1, and its page is kept.
		return index < 0 ? POSITION_NONE : index;
	}

	/**
	 * Also binds the pages kept by the pager to the current beans of the list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		if (_container != null) {
			for (int i = 0; i < _container.getChildCount(); i++) {
				View child = _container.getChildAt(i);
				if (child instanceof IPageItem) {
					IPageItem<T> item = (IPageItem<T>) child;
					// indexOf uses equals, so an equal but newer bean in the list replaces the
					// page's model. Pages whose bean is gone are left for the pager to remove.
					int index = _dataItems.indexOf(item.getModel());
					if (index >= 0) {
						item.updateModel(_dataItems.get(index));
					}
				}
			}
		}
	}

	/**
	 * Find the page view of a bean.
	 * 
	 * @param container : the pager
	 * @param item : the bean (key returned by {@link #instantiateItem(ViewGroup, int)})
	 * @return the page view, null if the bean has no page in the container
	 */
	public View getViewForObject(ViewGroup container, Object item) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (isViewFromObject(child, item)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Highlights the page at position and un-highlights the others.
	 * 
	 * @param position : position of the selected page
	 */
	public void onPageSelected(int position) {
		_currentPosition = position;
		if (_container == null) {
			return;
		}
		// An out-of-range position highlights nothing and clears every IPageItem child.
		Object current = position >= 0 && position < _dataItems.size() ? _dataItems.get(position) : null;
		for (int i = 0; i < _container.getChildCount(); i++) {
			View child = _container.getChildAt(i);
			if (child instanceof IPageItem) {
				((IPageItem<?>) child).highLightAsCurrentItem(current != null && isViewFromObject(child, current));
			}
		}
	}
}
