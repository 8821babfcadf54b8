package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * Holds the drawing style for the reading motion focus area; every field is a plain value with no
 * validation, so negative widths or offsets pass through unchanged.
 */
public class ReadingMotionDescription {
	
	/**
	 * Boolean that define if there is an overlay or not
	 */
	private boolean _showOverlay;
	
	/**
	 * Background color for the red/green area focus
	 */
	
	private int _backgroundColor;
	
	/**
	 * Border width for the red/green area focus
	 */
	
	private float _borderWidth;
	
	/**
	 * Border color for the red/green area focus
	 */
	
	private int _borderColor;
	
	/**
	 * Shadow X offset for the red/green area focus
	 */
	
	private float _shadowOffsetX;
	
	/**
	 * Shadow Y offset for the red/green area focus
	 */
	
	private float _shadowOffsetY;
	
	/**
	 * Blur value for the shadow
	 */
	
	private float _shadowBlur;
	
	/**
	 * Shadow color for the red/green area focus
	 */
	
	private int _shadowColor;

	/**
	 * Boolean that define if there is an overlay or not
	 */
	public boolean isShowOverlay() {
		return _showOverlay;
	}

	/**
	 * Boolean that define if there is an overlay or not
	 */
	public void setShowOverlay(boolean _showOverlay) {
		this._showOverlay = _showOverlay;
	}

	/**
	 * Background color for the red/green area focus
	 */
	public int getBackgroundColor() {
		return _backgroundColor;
	}

	/**
	 * Background color for the red/green area focus
	 */
	public void setBackgroundColor(int _backgroundColor) {
		this._backgroundColor = _backgroundColor;
	}

	/**
	 * Border width for the red/green area focus
	 */
	public float getBorderWidth() {
		return _borderWidth;
	}

	/**
	 * Border width for the red/green area focus
	 */
	public void setBorderWidth(float _borderWidth) {
		this._borderWidth = _borderWidth;
	}

	/**
	 * Border color for the red/green area focus
	 */
	public int getBorderColor() {
		return _borderColor;
	}

	/**
	 * Border color for the red/green area focus
	 */
	public void setBorderColor(int _borderColor) {
		this._borderColor = _borderColor;
	}

	/**
	 * Shadow X offset for the red/green area focus
	 */
	public float getShadowOffsetX() {
		return _shadowOffsetX;
	}

	/**
	 * Shadow X offset for the red/green area focus
	 */
	public void setShadowOffsetX(float _shadowOffsetX) {
		this._shadowOffsetX = _shadowOffsetX;
	}

	/**
	 * Shadow Y offset for the red/green area focus
	 */
	public float getShadowOffsetY() {
		return _shadowOffsetY;
	}

	/**
	 * Shadow Y offset for the red/green area focus
	 */
	public void setShadowOffsetY(float _shadowOffsetY) {
		this._shadowOffsetY = _shadowOffsetY;
	}

	/**
	 * Blur value for the shadow
	 */
	public float getShadowBlur() {
		return _shadowBlur;
	}

	/**
	 * Blur value for the shadow
	 */
	public void setShadowBlur(float _shadowBlur) {
		this._shadowBlur = _shadowBlur;
	}

	/**
	 * Shadow color for the red/green area focus
	 */
	public int getShadowColor() {
		return _shadowColor;
	}

	/**
	 * Shadow color for the red/green area focus
	 */
	public void setShadowColor(int _shadowColor) {
		this._shadowColor = _shadowColor;
	}
	
	
	/**
	 * Builds the default look: overlay shown, white background at alpha 76 of 255 (about 30%
	 * opaque), light grey border and a slightly darker grey shadow, with blur, both shadow offsets
	 * and border width all set to 5. Fields not set here keep Java defaults, so callers that skip
	 * this factory get a fully transparent color (0) and no overlay.
	 */
	public static ReadingMotionDescription createReadingMotionDescription(){
		
		ReadingMotionDescription readingMotionDesc = new ReadingMotionDescription();
		readingMotionDesc.setShowOverlay(true);
		readingMotionDesc.setBackgroundColor(Color.argb(76, 255, 255, 255));
		readingMotionDesc.setBorderColor(Color.rgb(216,216,216));
		readingMotionDesc.setShadowColor(Color.rgb(191, 191, 191));
		readingMotionDesc.setShadowBlur(5f);
		readingMotionDesc.setShadowOffsetX(5f);
		readingMotionDesc.setShadowOffsetY(5f);
		readingMotionDesc.setBorderWidth(5f);
		
		return readingMotionDesc;		
	}
}
