/*
 * List adapter for the issue grid. It builds cells through the generic base adapter, then gives
 * every cell the shared action listener and a top padding as tall as an action tab item. Every
 * position reports as enabled, so each cell can be clicked.
 */
package com.ralvavan.dp.template.kiosk.ui.gridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public class IssueGridAdapter<Issue> extends AFGenAdapter<Issue> {

	/**
	 * Null until setListener is called; cells built before then receive null.
	 */
	IssueView.IssueActionListener _listener;

	public IssueView.IssueActionListener getListener() {
		return _listener;
	}

	public void setListener(IssueView.IssueActionListener listener) {
		this._listener = listener;
	}

	public IssueGridAdapter(Context c, List<Issue> dataItems,
			Class<?> classItem) {
		super(c, dataItems, classItem);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IssueView v = (IssueView) super.getView(position, convertView, parent);

		// Set on every call, including recycled views, so a reused cell never keeps a listener
		// from an earlier binding.
		v.setIssueActionListener(_listener);
		v.setPadding(0, KioskActionTab.ITEM_HEIGHT, 0, 0);

		return v;
	}
}
