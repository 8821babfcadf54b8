/*
 * Reads the title and text colours once, in a private constructor, from two styles through
 * obtainStyledAttributes, and keeps them in a lazily built singleton. getInstance is synchronized,
 * so only one instance is ever built, even with concurrent first calls. The getters then return
 * the stored colours.
 */
package com.ralvavan.notifications;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.ralvavan.utils.R;

/**
 * Discovers the text colours of the platform notifications, so that custom notification layouts
 * stay readable on the system's notification background.<br>
 * The colours are read once from the styles NotificationTitle and NotificationText, which inherit
 * the platform status bar event content text appearances.
 */
public class PreFroyoNotificationStyleDiscover {

	private static PreFroyoNotificationStyleDiscover _instance = null;

	/**
	 * Black is kept when a style gives no text colour.
	 */
	private int _titleColor = Color.BLACK;
	private int _textColor = Color.BLACK;

	private PreFroyoNotificationStyleDiscover(Context context) {
		_titleColor = readTextColor(context, R.style.NotificationTitle, _titleColor);
		_textColor = readTextColor(context, R.style.NotificationText, _textColor);
	}

	public static synchronized PreFroyoNotificationStyleDiscover getInstance(Context context) {
		if (_instance == null)
			_instance = new PreFroyoNotificationStyleDiscover(context.getApplicationContext());
		return _instance;
	}

	private static int readTextColor(Context context, int style, int defaultColor) {
		// Only android.R.attr.textColor is asked for, so index 0 of the array is that attribute.
		TypedArray a = context.obtainStyledAttributes(style, new int[] { android.R.attr.textColor });
		try {
			return a.getColor(0, defaultColor);
		}
		finally {
			// recycle runs even if getColor throws, returning the TypedArray to the framework.
			a.recycle();
		}
	}

	public int getTitleColor() {
		return _titleColor;
	}

	public int getTextColor() {
		return _textColor;
	}
}
