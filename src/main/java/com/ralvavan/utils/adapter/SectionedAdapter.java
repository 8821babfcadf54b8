/*
 * Merges several list adapters into one flat list, each preceded by a header row. Every lookup
 * walks the sections in order, subtracting each section's length (its item count plus one header)
 * from the position until the position falls inside one. The same walk serves items, view types,
 * enabled state and views. View types are renumbered so that headers use 0 and each section's
 * types follow in a block of their own.
 */
package com.ralvavan.utils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing several adapters one after the other, each under a header row.
 * <p>
 * Positions are flat: a section takes one header row followed by the rows of its adapter. Header
 * rows are built by {@link #getHeaderView(String, int, View, ViewGroup)} and are not enabled.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * The order of addition is the display order; adding or clearing sends no change notification
	 * here.
	 */
	private List<Section> _sections = new ArrayList<Section>();

	private static class Section {
		String caption;
		ListAdapter adapter;

		Section(String caption, ListAdapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}

	/**
	 * Builds or rebinds the header row of a section.
	 * 
	 * @param caption : caption of the section
	 * @param index : index of the section
	 * @param convertView : a recycled view, may be null or of another kind
	 * @param parent : the list
	 */
	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	/**
	 * Adds a section at the end.
	 * 
	 * @param caption : caption of its header
	 * @param sectionAdapter : adapter of its rows
	 */
	public void addSection(String caption, ListAdapter sectionAdapter) {
		_sections.add(new Section(caption, sectionAdapter));
	}

	/**
	 * Removes all the sections.
	 */
	public void clearSections() {
		_sections.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		int total = 0;
		for (Section section : _sections) {
			// Each section adds one header row, so sections of 2 and 3 items give 7 rows.
			total += section.adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * @return the caption for a header row, otherwise the item of the section adapter.
	 */
	public Object getItem(int position) {
		for (Section section : _sections) {
			if (position == 0) {
				return section.caption;
			}
			int size = section.adapter.getCount() + 1;
			// Index 0 of a section is its header, so item k sits at local position k + 1; with
			// sections of 2 and 3 items, position 4 becomes 1 in the second section, which is its
			// item 0.
			if (position < size) {
				return section.adapter.getItem(position - 1);
			}
			position -= size;
		}
		// A position past the end gives null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The flat position serves as the id, so ids change when the sections before an item
		// change.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// one for the headers, plus those of the sections
		int total = 1;
		for (Section section : _sections) {
			total += section.adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Section section : _sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				int type = section.adapter.getItemViewType(position - 1);
				// Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unchanged. Other types
				// are shifted past the header type and the earlier sections: if the first section
				// has 1 type, the second section's type 0 becomes 2.
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers are disabled, so not every item is enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Section section : _sections) {
			if (position == 0) {
				return false;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.isEnabled(position - 1);
			}
			position -= size;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = 0;
		for (Section section : _sections) {
			if (position == 0) {
				// Headers have their own view type, so the list recycles only header views into
				// this call.
				return getHeaderView(section.caption, index, convertView, parent);
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			index++;
		}
		return null;
	}
}
