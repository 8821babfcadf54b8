/*
 * Extends the browse bar settings with spread bar options: popup use, arrows, paint mode, popup
 * size, full-screen permission and a linked SpreadScreenViewDescription. Popup use is tied to
 * position: whenever the position is top, both setPosition and setUsePopup force it off, so a top
 * bar never reports a popup.
 */
package com.ralvavan.dp.reader.model.gui;

public class SpreadBarDescription extends BrowseBarDescription {
	
	public static final int PAINT_MODE_MINI_THUMB = 0;
	public static final int PAINT_MODE_PAGENUMBERS = 1;
	private SpreadScreenViewDescription _spreadScreenViewDescription;
	
	private boolean _usePopup = false;
	private boolean _useArrows = false;
	/**
	 * Defaults to page numbers rather than mini thumbnails.
	 */
	private int _paintMode = PAINT_MODE_PAGENUMBERS;
	private int _popUpSize = 160;
	private boolean _canUseFullScreen = false;
	
	/**
	 * Clears the popup only when moving to top; moving back to bottom leaves it off until
	 * setUsePopup(true) is called again.
	 */
	@Override
	public void setPosition(int position) {
		super.setPosition(position);
		if (position == POSITION_TOP)
			_usePopup = false;
	}
	
	public boolean usePopup() {
		return _usePopup;
	}
	public void setUsePopup(boolean usePopup) { 
		this._usePopup = usePopup;
		
		if (getPosition() == POSITION_TOP)
			_usePopup = false;
	}	
	
	public int getPaintMode() {
		return _paintMode;
	}
	public void setPaintMode(int paintMode) {
		this._paintMode = paintMode;
	}
	
	public int getPopUpSize() {
		return _popUpSize;
	}
	public void setPopUpSize(int popUpSize) {
		this._popUpSize = popUpSize;
	}
	
	public boolean canUseFullScreen() {
		return _canUseFullScreen;
	}
	public void setCanUseFullScreen(boolean canUseFullScreen) {
		this._canUseFullScreen = canUseFullScreen;
	}
	
	public void setSpreadScreenViewDescription(SpreadScreenViewDescription spreadScreenViewDescription) {
		this._spreadScreenViewDescription = spreadScreenViewDescription;
	}
	
	public SpreadScreenViewDescription getSpreadScreenViewDescription() {
		return this._spreadScreenViewDescription;
	}
	
	public void setUseArrows(boolean useArrows) {
		this._useArrows = useArrows;
	}
	
	public boolean useArrows() {
		return this._useArrows;
	}
}
