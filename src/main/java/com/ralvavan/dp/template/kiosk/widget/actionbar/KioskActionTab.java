/*
 * Builds one action-bar tab as a horizontal row with an icon view, a bold single-line label, or
 * both. buildUI fixes which children are added once, in the constructor. Both views are always
 * created, so setTabIcon and setTabTitle still work on a view that is not shown.
 */
package com.ralvavan.dp.template.kiosk.widget.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.DeviceUtils;
import com.ruizimag.ruizi2013.R;

public class KioskActionTab extends LinearLayout {

	/**
	 * Shared sizes read by buildUI during construction, so set both before creating any tab. An
	 * ITEM_HEIGHT still at -1 equals MATCH_PARENT.
	 */
	public static int ITEM_HEIGHT = -1;
	public static int ITEM_PADDING = -1;

	private ImageView _iconImageView;
	private TextView _textView;

	private String _tabTitle;
	private int _iconResourceID = -1;

	public KioskActionTab(Context context) {
		super(context);

		buildUI();
	}

	protected void buildUI() {
		setGravity(Gravity.CENTER_VERTICAL);

		_iconImageView = new ImageView(getContext());
		_iconImageView.setLayoutParams(new LinearLayout.LayoutParams(ITEM_HEIGHT, ITEM_HEIGHT));
		_iconImageView.setPadding(ITEM_PADDING, ITEM_PADDING, ITEM_PADDING, ITEM_PADDING);
        _iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		_textView = new TextView(getContext());
		_textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ITEM_HEIGHT));
		_textView.setPadding(0, 0, ITEM_PADDING, 0);
		_textView.setSingleLine();
		_textView.setTypeface(Typeface.DEFAULT_BOLD);
		_textView.setTextSize(16);
		_textView.setGravity(Gravity.CENTER);
		try {
			// If the selector cannot be loaded or parsed, the error is printed and the label keeps
			// its default color.
			XmlResourceParser xpp = getResources().getXml(R.color.afdptek_actionbar_tab_text_color_selector);
			_textView.setTextColor(ColorStateList.createFromXml(getResources(), xpp));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With icons on, phones show only the icon and other devices show the icon then the label.
		// With icons off, only the label shows, padded on both sides.
		if (getResources().getString(R.string.afdptek_public_tab_icons_enable).equalsIgnoreCase("true")) {
			addView(_iconImageView);
			if (DeviceUtils.getDeviceType(getContext()) != DeviceUtils.DeviceType.PHONE)
				addView(_textView);
		} else {
			_textView.setPadding(ITEM_PADDING, 0, ITEM_PADDING, 0);
			addView(_textView);
		}
	}

	public void setTabIcon(int iconResourceID) {
		_iconResourceID = iconResourceID;
		_iconImageView.setImageResource(_iconResourceID);
		// MULTIPLY tints the icon drawable with the configured color.
		if (ActionBarSettings.getInstance().isIconColorFilterEnabled())
			_iconImageView.getDrawable().setColorFilter(ActionBarSettings.getInstance().getIconColorFilter(),
					PorterDuff.Mode.MULTIPLY);
	}

	public void setTabTitle(String title) {
		_tabTitle = title;
		_textView.setText(_tabTitle);
	}

	public void setTabTitle(int resourceID) {
		setTabTitle(getResources().getString(resourceID));
	}
}
