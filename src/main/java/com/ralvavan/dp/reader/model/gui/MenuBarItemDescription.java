/*
 * Describes one menu bar item: a type constant choosing the built-in kind of item, optional
 * display overrides (title, image name, text colour, background name), an optional
 * SpreadScreenViewDescription for the screen it leads to, and an optional action description.
 * Setters store values without checks. getDefaultTitle and getDefautImageResourceId map the type
 * to a localized string or a drawable resource, returning an empty string or -1 for types that
 * have no default.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class MenuBarItemDescription {
	
	public static final int TYPE_FLEXIBLE_SPACE = 0;
	public static final int TYPE_CLOSE = 1;
	public static final int TYPE_SETTINGS = 2;
	public static final int TYPE_HELP = 3;
	public static final int TYPE_BROWSER = 4;
	public static final int TYPE_ABIG = 5;
	public static final int TYPE_ASMALL = 6;
	public static final int TYPE_SUMMARY = 7;
	public static final int TYPE_LABEL = 8;
	public static final int TYPE_PAGE_LABEL = 9;
	public static final int TYPE_ACTION = 10;
	public static final int TYPE_BOOKMARK = 11;
	public static final int TYPE_NOTE = 12;
	public static final int TYPE_SHOW_BOOKMARKS_NOTES = 13;
	public static final int TYPE_SHOW_ALL_PAGES = 14;
	
	/**
	 * Negative values, kept outside the 0 to 14 range of the regular types.
	 */
	public static final int SPECIAL_TYPE_GOTO_PREVIOUS_PAGE = -1;
	public static final int SPECIAL_TYPE_GOTO_NEXT_PAGE = -2;
	
	public static final int SPECIAL_TYPE_MATRICE_VIEW = -10;

	//type determines the generic item to be used
	private int _type = TYPE_FLEXIBLE_SPACE;

	//use these attributes  to customize the item informations
	private String _title;
	private String _imageName;
	private int _textColor = Color.WHITE;
	private String _backgroundName;
	
	//use this spreadScreenViewDescription to configure the screen destination of this item	
	private SpreadScreenViewDescription _spreadScreenViewDescription = null;

	//use this attribute to create an AveAction
	private AveActionDescription _action;

	/**
	 * Any int is accepted; the default lookups below give no default for values they do not list.
	 */
	public void setType(int type) {
		this._type = type;
	}
	
	public int getType() {
		return this._type;
	}	

	/**
	 * Only a name is stored here; getDefautImageResourceId ignores it and looks at the type alone.
	 */
	public void setImageName(String imageName) {
		this._imageName = imageName;
	}
	
	public String getImageName() {
		return this._imageName;
	}

	/**
	 * getDefaultTitle does not read this value; it works from the type only.
	 */
	public void setTitle(String title) {
		this._title = title;
	}
	
	public String getTitle() {
		return this._title;
	}	

	public void setTextColor(int color) {
		this._textColor = color;
	}
	
	public int getTextColor() {
		return this._textColor;
	}
	
	public void setBackgroundName(String backgroundName) {
		this._backgroundName = backgroundName;
	}
	
	public String getBackgroundName() {
		return this._backgroundName;
	}

	public void setSpreadScreenViewDescription(SpreadScreenViewDescription spreadScreenViewDescription) {
		this._spreadScreenViewDescription = spreadScreenViewDescription;
	}
	
	public SpreadScreenViewDescription getSpreadScreenViewDescription() {
		return this._spreadScreenViewDescription;
	}

	public void setAction(AveActionDescription action) {
		this._action = action;
	}
	
	public AveActionDescription getAction() {
		return this._action;
	}

	//provide defaultTitle element depending on item type
	public String getDefaultTitle(Context c) {
		// Types with no case here, such as TYPE_FLEXIBLE_SPACE, TYPE_LABEL, TYPE_PAGE_LABEL,
		// TYPE_ACTION, TYPE_SHOW_ALL_PAGES and the negative special types, return this empty
		// string; the Context is only used when a case matches.
		String result = "";
		
		switch (_type) {
			case TYPE_CLOSE:
				result = c.getString(R.string.afdpreader_menubar_item_close);
				break;
			case TYPE_SETTINGS:
				result = c.getString(R.string.afdpreader_menubar_item_settings);
				break;
			case TYPE_HELP:
				result = c.getString(R.string.afdpreader_menubar_item_help);
				break;
			case TYPE_BROWSER:
				result = c.getString(R.string.afdpreader_menubar_item_browser);
				break;
			case TYPE_ABIG:
				result = c.getString(R.string.afdpreader_menubar_item_abig);
				break;
			case TYPE_ASMALL:
				result = c.getString(R.string.afdpreader_menubar_item_asmall);
				break;
			case TYPE_BOOKMARK:
				result = c.getString(R.string.afdpreader_menubar_item_addbookmark);
				break;
			case TYPE_NOTE:
				result = c.getString(R.string.afdpreader_menubar_item_addnote);
				break;
			case TYPE_SHOW_BOOKMARKS_NOTES:
				result = c.getString(R.string.afdpreader_menubar_item_showbookmarks);
				break;
			case TYPE_SUMMARY:
				result = c.getString(R.string.afdpreader_menubar_item_summary);
				break;
		}
		
		return result;
	}

	//provide default image elements depending on item type
	public int getDefautImageResourceId() {
		// Only TYPE_CLOSE, TYPE_SETTINGS and TYPE_HELP have a default drawable; every other type
		// yields -1, which marks that no default resource exists.
		int result = -1;
		
		switch (_type) {
			case TYPE_CLOSE:
				result = R.drawable.afdpreader_button_close;
				break;
			case TYPE_SETTINGS:
				result = R.drawable.afdpreader_button_settings;
				break;
			case TYPE_HELP:
				result = R.drawable.afdpreader_button_help;
				break;
		}
		
		return result;
	}	
}
