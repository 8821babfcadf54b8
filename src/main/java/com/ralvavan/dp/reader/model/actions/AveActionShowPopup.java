package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Show-popup action (type 805) carrying the layout element to display and how to present it,
 * classic or one of two full-screen modes.
 */
public class AveActionShowPopup extends AveActionDescription {
	private static final long serialVersionUID = 1L;
	
	public static final int POPUP_TYPE_CLASSIC = 0;
	public static final int POPUP_TYPE_POPUP_FULLSCREEN = 1;
	public static final int POPUP_TYPE_FULLSCREEN = 2;
	
	private LayoutElementDescription _content;
	/**
	 * Defaults to POPUP_TYPE_CLASSIC; setPopupType stores any int without checking it against the
	 * three constants.
	 */
	private int popupType = 0;

	public AveActionShowPopup() {
		super(AveActionDescription.ACTION_TYPE_SHOWPOPUP);
	}
	
	public LayoutElementDescription getContent() {
		return _content;
	}
	
	public void setContent(LayoutElementDescription layoutElement) {
		_content = layoutElement;
	}

	public void setPopupType(int popupType) {
		this.popupType = popupType;
	}

	public int getPopupType() {
		return popupType;
	}
}
