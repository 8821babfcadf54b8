/*
 * Text row for the test activity's list; updateModel replaces the whole text with the title's name
 * and id, as in "Name (id)".
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Row of the {@link KioskKitTestActivity} showing one stored {@link Title}.
 */
public class TitleItem extends TextView implements AFIGenItem<Title> {

	public TitleItem(Context context) {
		super(context);
	}

	@Override
	public void updateModel(Title title) {
		setText(title.getName() + " (" + title.getId() + ")");
	}
}
