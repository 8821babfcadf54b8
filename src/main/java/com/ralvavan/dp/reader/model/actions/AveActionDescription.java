/*
 * Serializable base describing a reader action: its numeric type, what triggers it, and the
 * content and group it concerns. createActionDescription turns a name (either a number or a known
 * keyword) into a type code through nameToType, then builds the matching subclass. Any other code
 * yields a plain description holding that code. Each subclass passes its fixed code to this
 * constructor.
 */
package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

public class AveActionDescription implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public enum TriggerType {
		Default, 
		FinishedMedia, 
		Click, 
		Scroll,
		FinishedGoToArticlePage
	};
	
	/**
	 * A string alias that nameToType maps to the same type as "goToArticle" (801).
	 */
	public static final String ACTION_TYPE_GOTOARTICLEBIS = "801Bis";
	
	public static final int ACTION_TYPE_GOTOWEB = 800;
	public static final int ACTION_TYPE_GOTOARTICLE = 801;
	public static final int ACTION_TYPE_GOTOREFLOW = 807;
	public static final int ACTION_TYPE_GOTOANCHOR = 820;
	public static final int ACTION_TYPE_CHANGECONTENTINDEX = 802;
	public static final int ACTION_TYPE_COLLECTIONSHOWFULLSCREEN = 803;
	public static final int ACTION_TYPE_HIDEELEMENT = 804;
	public static final int ACTION_TYPE_SHOWPOPUP = 805;
	public static final int ACTION_TYPE_SHOWOVERLAYFULLSCREEN = 806;
	public static final int ACTION_TYPE_READMODALAVE = 810;
	public static final int ACTION_TYPE_START = 812;
	public static final int ACTION_TYPE_RESET = 813;
	public static final int ACTION_TYPE_PAUSE = 814;
	public static final int ACTION_TYPE_TOGGLE = 815;
	public static final int ACTION_TYPE_QUIT = 816;
	public static final int ACTION_TYPE_SENDMAIL = 817;
	public static final int ACTION_TYPE_STARTANIMATION = 818;
	public static final int ACTION_TYPE_STOPANIMATION = 819;
	public static final int ACTION_TYPE_BROADCAST_NOTIFICATION = 821;
	public static final int ACTION_TYPE_STARTRECORD = 822;
	public static final int ACTION_TYPE_STOPRECORD = 823;
	public static final int ACTION_TYPE_DELETERECORD = 824;
	
	public static final int SPECIAL_ACTION_TYPE_MEDIA_GOTO = -20;
	
	public static final int SPECIAL_ACTION_TYPE_GOTO_MARKER = -21;
	
	private int _type;
	private TriggerType _triggerType = TriggerType.Default;
	
	private String _contentID = null;
	private String _groupID = null;

	
	public AveActionDescription(int type) {
		_type = type;
		_triggerType = TriggerType.Default;
		_contentID = null;
		_groupID = null;
	}

	
	public int getType() {
		return _type;
	}

	/**
	 * Set the content concerned by this action
	 * @param contentId
	 */
	public void setContentId(String contentId) {
		_contentID = contentId;
	}
	
	public String getContentID() {
		return _contentID;
	}

	/**
	 * Set the group concerned by this action
	 * @param groupID
	 */
	public void setGroupID(String groupID) {
		_groupID = groupID;
	}
	
	public String getGroupID() {
		return _groupID;
	}

	public TriggerType getTriggerType() {
		return _triggerType;
	}

	public void setTriggerType(TriggerType triggerType) {
		this._triggerType = triggerType;
	}
	
	/**
	 * Traces: "801" parses to 801 and gives an AveActionGoToArticle; "goToArticle" fails parsing,
	 * stays -1, then maps to 801; "reset" maps to 813, which has no case and gives a plain
	 * description of type 813. A null name fails parsing and then throws in nameToType.
	 */
	public static AveActionDescription createActionDescription(String name) {
		int neededType = -1;
		try	{
			neededType = Integer.parseInt(name);
		} catch (NumberFormatException nfe) { }

		// Any other parsed number is kept even if unknown, so "999" yields a plain description of
		// type 999; an unknown keyword yields type -1.
		if (neededType == -1) {
			neededType = nameToType(name);
		}

		// Go-to-anchor, send-mail, start/stop-animation and broadcast-notification subclasses are
		// reached only from their numeric codes, because nameToType has no keyword for them.
		switch (neededType) {
		case ACTION_TYPE_GOTOARTICLE:
			return new AveActionGoToArticle();
		case ACTION_TYPE_GOTOWEB:
			return new AveActionGoToWeb();
		case ACTION_TYPE_CHANGECONTENTINDEX:
			return new AveActionChangeContentIndex();
		case ACTION_TYPE_SHOWPOPUP:
			return new AveActionShowPopup();
		case ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
			return new AveActionShowOverlayFullScreen();
		case ACTION_TYPE_HIDEELEMENT:
			return new AveActionHideElement();
		case ACTION_TYPE_GOTOANCHOR:
			return new AveActionGoToAnchor();
		case ACTION_TYPE_SENDMAIL:
			return new AveActionSendMail();
		case ACTION_TYPE_STARTANIMATION:
			return new AveActionStartAnimation();
		case ACTION_TYPE_STOPANIMATION:
			return new AveActionStopAnimation();
		case ACTION_TYPE_BROADCAST_NOTIFICATION:
			return new AveActionBroadcastNotification();
		case ACTION_TYPE_READMODALAVE:
			return new AveActionReadModalAVE();
		case ACTION_TYPE_START:
			return new AveActionStartGame();

		default:
			return new AveActionDescription(neededType);
		}
	}

	/**
	 * Matching is exact and case-sensitive; names not listed return -1.
	 */
	private static int nameToType(String name) {
		int result = -1;

		if (name.equals("goToArticle")) {
			result = ACTION_TYPE_GOTOARTICLE;
		} else if (name.equals(ACTION_TYPE_GOTOARTICLEBIS)) {
			result = ACTION_TYPE_GOTOARTICLE;
		} else if (name.equals("goToWeb")) {
			result = ACTION_TYPE_GOTOWEB;
		} else if (name.equals("changeContentIndex")) {
			result = ACTION_TYPE_CHANGECONTENTINDEX;
		} else if (name.equals("collectionShowFullScreen")) {
			result = ACTION_TYPE_COLLECTIONSHOWFULLSCREEN;
		} else if (name.equals("hideElement")) {
			result = ACTION_TYPE_HIDEELEMENT;
		} else if (name.equals("showPopup")) {
			result = ACTION_TYPE_SHOWPOPUP;
		} else if (name.equals("showOverlayFullScreen")) {
			result = ACTION_TYPE_SHOWOVERLAYFULLSCREEN;
		} else if (name.equals("goToReflow")) {
			result = ACTION_TYPE_GOTOREFLOW;
		} else if (name.equals("readModalAVE")) {
			result = ACTION_TYPE_READMODALAVE;
		} else if (name.equals("start")) {
			result = ACTION_TYPE_START;
		} else if (name.equals("reset")) {
			result = ACTION_TYPE_RESET;
		} else if (name.equals("pause")) {
			result = ACTION_TYPE_PAUSE;
		} else if (name.equals("toggle")) {
			result = ACTION_TYPE_TOGGLE;
		} else if (name.equals("quit")) {
			result = ACTION_TYPE_QUIT;
		}
		return result;
	}
}
