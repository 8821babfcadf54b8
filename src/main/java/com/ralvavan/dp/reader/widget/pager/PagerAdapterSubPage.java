/*
 * Adapter over a fixed list of pages given at construction: the count is the list size and each
 * position binds the page at that index to a SubLayoutPagerPage view, created once and then reused
 * whenever a convertView is passed back in.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.SubLayoutPagerPage;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

public class PagerAdapterSubPage extends BaseAdapter {
	private ReaderActivity _readerController;
	private List<Page> _pages;
	
	public PagerAdapterSubPage(ReaderActivity readerController, List<Page> pages) {
		this._readerController = readerController;
		this._pages = pages;
	}

	@Override
	public int getCount() {
		return _pages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubLayoutPagerPage oneSubPage;
		
		// A recycled view is assumed to be a SubLayoutPagerPage; updateModel then rebinds it to
		// the new page.
		if (convertView == null) {
			oneSubPage = new SubLayoutPagerPage(_readerController);
		} else {
			oneSubPage = (SubLayoutPagerPage)convertView;
		}
		
		Page page = _pages.get(position);
		oneSubPage.updateModel(page);
		
		return oneSubPage;
	}
}
