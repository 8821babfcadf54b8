/*
 * Describes a menu bar: its style type, position, visibility and enabled flags, colour, height,
 * translucency, an optional background image, and an ordered list of item descriptions. Items are
 * appended with addItem or replaced with setItems, and containsItem searches them by type. Two
 * static factories build preset bars: a PDF one whose items carry only types, and a MAG one whose
 * titles come from the given Android Context.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.R;

import java.util.ArrayList;
import java.util.List;

public class MenuBarDescription {
	
	public static final int BAR_TYPE_STANDAR = 0;
	public static final int BAR_TYPE_APPLE = 1;
	public static final int BAR_TYPE_NONE = 2;
	
	public static final int POSITION_BOTTOM = 0;
	public static final int POSITION_TOP = 1;
	
	//general attributes
	private int _barType = BAR_TYPE_STANDAR;
	/**
	 * Defaults to 1, which is POSITION_TOP, unlike BrowseBarDescription whose position starts at
	 * the bottom.
	 */
	private int _position = 1;
	private boolean _alwaysVisible = false;
	private boolean _enable = true;
	
	//additional datas for standard bar type
	private int _color = Color.rgb(50, 50, 50);
	private int _height = 44;			
	private boolean _translucent = true;		
	private String _backgroundImage = null;
	
	//list of menu items
	private List<MenuBarItemDescription> _items = new ArrayList<MenuBarItemDescription>();
	
	public int getColor() {
		return _color;
	}
	public void setColor(int color) {
		this._color = color;
	}
	
	public int getHeight() {
		return _height;
	}
	public void setHeight(int height) {
		this._height = height;
	}
	
	public boolean isTranslucent() {
		return _translucent;
	}
	public void setTranslucent(boolean translucent) {
		this._translucent = translucent;
	}
	
	public void setBarType(int barType) {
		this._barType = barType;
	}
	
	public int getBarType() {
		return this._barType;
	}
	
	public void setBackgroundImage(String backgroundImage) {
		this._backgroundImage = backgroundImage;
	}
	
	public String getBackgroundImage() {
		return this._backgroundImage;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy; passing null makes later addItem and
	 * containsItem calls throw NullPointerException.
	 */
	public void setItems(ArrayList<MenuBarItemDescription> items) {
		this._items = items;
	}
	
	/**
	 * Returns the live list, not a copy, so edits made through it change this bar.
	 */
	public List<MenuBarItemDescription> getItems() {
		return this._items;
	}
	
	public void addItem(MenuBarItemDescription item) {
		this._items.add(item);
	}
	
	/**
	 * Linear scan in list order that stops at the first item whose type equals itemType; an empty
	 * list gives false. For example, on the default PDF bar TYPE_SETTINGS is found at index 4,
	 * after close, flexible, page label and flexible, and the loop ends there.
	 */
	public boolean containsItem(int itemType) {
		boolean isFinded = false;
		
		for (int i=0; i < _items.size() && !isFinded; i++) {
			MenuBarItemDescription item = _items.get(i);
			
			if (itemType == item.getType()) {
				isFinded = true;
			}
		}
		
		return isFinded;
	}
	
	public void setPosition(int position) {
		this._position = position;
	}
	public int getPosition() {
		return this._position;
	}
	
	public void setAlwaysVisible(boolean alwaysVisible) {
		this._alwaysVisible = alwaysVisible;
	}
	
	public boolean isAlwaysVisible() {
		return this._alwaysVisible;
	}
	
	public void setEnable(boolean enable) {
		this._enable = enable;
	}
	
	public boolean isEnable() {
		return this._enable;
	}

	//pdf reader default menubar
	public static MenuBarDescription getDefaultPDFMenubar() {
		// Items get a type only, so their title and image stay null; getDefaultTitle and
		// getDefautImageResourceId can derive values from that type.
		MenuBarDescription result= new MenuBarDescription();
		
		//item close
		MenuBarItemDescription closeButton = new MenuBarItemDescription();
		closeButton.setType(MenuBarItemDescription.TYPE_CLOSE);

		//labelPage
		MenuBarItemDescription labelPage = new MenuBarItemDescription();
		labelPage.setType(MenuBarItemDescription.TYPE_PAGE_LABEL);
		
		//flexible item
		MenuBarItemDescription flexible = new MenuBarItemDescription();
		flexible.setType(MenuBarItemDescription.TYPE_FLEXIBLE_SPACE);
		
		//settings
		MenuBarItemDescription settingsButton = new MenuBarItemDescription();
		settingsButton.setType(MenuBarItemDescription.TYPE_SETTINGS);
		
		//item help
		MenuBarItemDescription helpButton = new MenuBarItemDescription();
		helpButton.setType(MenuBarItemDescription.TYPE_HELP);
		
		//add items to default menu bar
		result.addItem(closeButton);
		// The same flexible instance is added twice, at indexes 1 and 3, so the page label sits
		// between two flexible spaces; changing that one object changes both slots.
		result.addItem(flexible);		
		result.addItem(labelPage);
		result.addItem(flexible);
		result.addItem(settingsButton);
		result.addItem(helpButton);
					
		return result;
	}
	
	//mag reader default menubar
	public static MenuBarDescription getDefaultMAGMenubar(Context c) {
		// Needs a non-null Context to resolve the titles of the three buttons; the flexible space
		// gets no title. Resulting order is close, summary, flexible space, browser.
		MenuBarDescription result = new MenuBarDescription();
		
		//bclose
		MenuBarItemDescription bCloseItem = new MenuBarItemDescription();
		bCloseItem.setType(MenuBarItemDescription.TYPE_CLOSE);
		bCloseItem.setTitle(c.getString(R.string.afdpreader_menubar_item_close));
		
		//bsummary
		MenuBarItemDescription bSummaryItem = new MenuBarItemDescription();
		bSummaryItem.setType(MenuBarItemDescription.TYPE_SUMMARY);
		bSummaryItem.setTitle(c.getString(R.string.afdpreader_menubar_item_summary));
		
		//flexible item
		MenuBarItemDescription flexibleItem = new MenuBarItemDescription();
		flexibleItem.setType(MenuBarItemDescription.TYPE_FLEXIBLE_SPACE);
		
		//browser
		MenuBarItemDescription bOverviewItem = new MenuBarItemDescription();
		bOverviewItem.setType(MenuBarItemDescription.TYPE_BROWSER);
		bOverviewItem.setTitle(c.getString(R.string.afdpreader_menubar_item_browser));
		
		//add items to default menu bar
		result.addItem(bCloseItem);
		result.addItem(bSummaryItem);
		result.addItem(flexibleItem);		
		result.addItem(bOverviewItem);
		return result;
	}
}
