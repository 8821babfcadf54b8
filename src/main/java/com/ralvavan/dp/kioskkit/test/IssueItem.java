/*
 * Text row for the test activity's list; updateModel replaces the whole text with the issue's name
 * and id, as in "Name (id)".
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Row of the {@link KioskKitTestActivity} showing one stored {@link Issue}.
 */
public class IssueItem extends TextView implements AFIGenItem<Issue> {

	public IssueItem(Context context) {
		super(context);
	}

	@Override
	public void updateModel(Issue issue) {
		setText(issue.getName() + " (" + issue.getId() + ")");
	}
}
