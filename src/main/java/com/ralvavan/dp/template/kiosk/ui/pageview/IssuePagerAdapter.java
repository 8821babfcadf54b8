/*
 * Extends the generic page adapter so each issue view it instantiates gets the adapter's current
 * IssueActionListener.
 */
package com.ralvavan.dp.template.kiosk.ui.pageview;

import android.content.Context;
import android.view.ViewGroup;

import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.utils.v4.AFGenPageAdapter;

import java.util.List;

public class IssuePagerAdapter<Issue> extends AFGenPageAdapter<Issue>{
	
	IssueView.IssueActionListener _listener;

	/**
	 * @return the _listener
	 */
	public IssueView.IssueActionListener getListener() {
		return _listener;
	}

	/**
	 * @param listener the _listener to set
	 */
	public void setListener(IssueView.IssueActionListener listener) {
		this._listener = listener;
	}

	public IssuePagerAdapter(Context c, List<Issue> dataItems, Class<?> classItem) {
		super(c, dataItems, classItem);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		Object item = super.instantiateItem(container, position);

		// setListener only stores the field, so pages instantiated earlier keep the listener they
		// got here; a missing view is skipped.
		IssueView v = (IssueView)getViewForObject(container, item);

		if(v != null)
			v.setIssueActionListener(_listener);

		return item;
	}

}
