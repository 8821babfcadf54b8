/*
 * Holds the look of a spread screen (background image name, item stroke colour, shadow flag) plus
 * an optional MenuBarDescription for that screen, all set and read without checks. Fields start as
 * null, 0 and false until set.
 */
package com.ralvavan.dp.reader.model.gui;

public class SpreadScreenViewDescription {

	private String _backgroundImage;
	private int _itemStrokeColor;
	private boolean _itemShadow;
	private MenuBarDescription _menuBar;

	public String getBackgroundImage() {
		return _backgroundImage;
	}
	
	public void setBackgroundImage(String backgroundImage) {
		_backgroundImage = backgroundImage;
	}

	public int getItemStrokeColor() {
		return _itemStrokeColor;
	}

	public void setItemStrokeColor(int itemStrokeColor) {
		this._itemStrokeColor = itemStrokeColor;
	}
	
	public boolean isItemShadow() {
		return _itemShadow;
	}
	
	public void setItemShadow(boolean itemShadow) {
		this._itemShadow = itemShadow;
	}

	public MenuBarDescription getMenuBar() {
		return _menuBar;
	}

	public void setMenuBar(MenuBarDescription menuBar) {
		this._menuBar = menuBar;
	}
}
