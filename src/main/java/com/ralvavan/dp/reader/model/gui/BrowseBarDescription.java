/*
 * Mutable settings holder for a browse bar, with getter and setter pairs that store values without
 * checks. Defaults give a dark grey, 44-high, translucent, enabled bar at the bottom that is not
 * kept always visible; subclasses add their own fields on top.
 */
package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;

public class BrowseBarDescription {
	
	public static final int POSITION_BOTTOM = 0;
	public static final int POSITION_TOP = 1;
	
	//general attributes
	private int _color = Color.rgb(50, 50, 50);
	private int _height = 44;			
	private boolean _translucent = true;
	/**
	 * 0 matches POSITION_BOTTOM; setPosition stores any int, so callers must pass one of the two
	 * constants.
	 */
	private int _position = 0;
	private boolean _alwaysVisible = false;
	private boolean _enable = true;
	
	public int getColor() {
		return _color;
	}
	public void setColor(int color) {
		_color = color;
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
	public void setPosition(int position) {
		this._position = position;
	}
	public int getPosition() {
		return _position;
	}	
	
	public void setAlwaysVisible(boolean alwaysVisible) {
		_alwaysVisible = alwaysVisible;
	}
	
	public boolean isAlwaysVisible() {
		return _alwaysVisible;
	}
	
	public void setEnable(boolean enable) {
		this._enable = enable;
	}
	
	public boolean isEnable() {
		return _enable;
	}
}
