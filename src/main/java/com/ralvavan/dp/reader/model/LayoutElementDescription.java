package com.ralvavan.dp.reader.model;

import static com.ralvavan.dp.reader.model.Constants.RGBAtoARGB;

import android.graphics.Color;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription.TriggerType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of a layout element, this element can be a video, an article , ...
 * 
 * 
 */
public class LayoutElementDescription implements Cloneable, Serializable {

	private static final long serialVersionUID = 10;

	/* The identifier of the layout element */
	private String _id;

	/** Animation of the layout element */
	private AnimationDescription _animation;

	/** Actions attached to the layout element */
	private List<AveActionDescription> _aveActions = new ArrayList<AveActionDescription>();

	/* The background color of the layout element */
	protected int _backgroundColor;

	/*
	 * Indicate if the layout element is hidden or not
	 */
	private boolean _hidden;

	/** If user interaction are to true */
	private boolean _userInteractionEnable;

	/**
	 * True if layout element is persistent, false is not
	 */
	private boolean _isPersistent;

	/**
	 * StatTag Field
	 */
	private String _statTag;

	/**
	 * Coordinate, Size of the element on the page normalized to 1 From 0 to 1
	 */
	private Rect _relativeFrame;

	/** Original size of the page containing the LayoutElementDescription */
	private Size _originalPageSize;

	/** List of group IDs assigned to the layout element */
	private List<String> _groupsIDs = new ArrayList<String>();

	/** Coordinate, Size of the element on the page matching the size of the page */
	private Rect _originalFrame;

	public LayoutElementDescription() {
		super();
	}

	/**
	 * Set the relative frame of the layout element
	 * 
	 * @param rect relative frame
	 * @param originalPageModelSize size of the original page containing the
	 *            layout element
	 */
	public void setRelativeFrame(Rect rect, Size originalPageModelSize) {
		_relativeFrame = rect;
		_originalPageSize = originalPageModelSize;
	}

	/**
	 * Give the relative Frame value of the LayoutElement (0<value<1). Don't
	 * forget to use {@link #getOriginalPageSize()} if you want to use it.
	 * 
	 * @return Return the relative frame value of the LayoutElement
	 */
	public Rect getRelativeFrame() {
		return _relativeFrame;
	}

	/**
	 * Set the frame of the layout element
	 * 
	 * @param absoluteFrame frame
	 * @param originalPageModelSize size of the original page containing the
	 *            layout element
	 */
	public void setAbsoluteFrame(Rect absoluteFrame, Size originalPageModelSize) {
		// The relative frame is built fresh, so a null or zero-width input still stores an
		// all-zero frame rather than leaving the previous one in place.
		Rect relativeFrame = new Rect();

		// A zero width guards the divisions below; height is not checked, so a zero page height
		// yields infinite or NaN y values.
		if ((absoluteFrame != null) && (absoluteFrame.size.width != 0)) {
			if ((originalPageModelSize != null) && (originalPageModelSize.width != 0)) {
				// Each coordinate is divided by the page dimension on its own axis, e.g. x 150 on
				// a 600-wide page gives 0.25.
				relativeFrame.origin.x = (absoluteFrame.origin.x / originalPageModelSize.width);
				relativeFrame.origin.y = (absoluteFrame.origin.y / originalPageModelSize.height);
				relativeFrame.size.width = (absoluteFrame.size.width / originalPageModelSize.width);
				relativeFrame.size.height = (absoluteFrame.size.height / originalPageModelSize.height);
			}
			else {
				Log.e("LayoutElementDescription","originalPageModelSize is empty or null.");
			}
		}
		else {
			Log.e("LayoutElementDescription","absoluteFrame is empty or null.");
		}

		// Set relative frame
		setRelativeFrame (relativeFrame, originalPageModelSize);
	}

	/**
	 * Set the frame of the layout element
	 * 
	 * @param frame frame
	 * @param originalPageModelSize size of the original page containing the
	 *            layout element
	 */
	public void setFrame(Rect frame, Size originalPageModelSize) {
		// A null frame is ignored entirely, leaving both the frame and the page size unchanged.
		if (frame != null) {
			if (frame.isRelative()) {
				setRelativeFrame(frame, originalPageModelSize);
			}
			else {
				setAbsoluteFrame(frame, originalPageModelSize);
			}
		}
	}

	/**
	 * Give the original size of the page containing the layout element
	 * 
	 * @return A {@link Size}
	 */
	public Size getOriginalPageSize() {
		return _originalPageSize;
	}

	/**
	 * @return the id of the layout element
	 */
	public String getID() {
		return _id;
	}

	/**
	 * Set the backgroundColor of the layout element
	 * 
	 * @param value backgroundColor in RGBA format
	 */
	public void setBackgroundColorFromRGBA(String value) {
		// The string is reordered to ARGB first because Color.parseColor reads the alpha byte
		// before the colour bytes.
		String color = RGBAtoARGB(value);
		try {
			_backgroundColor = Color.parseColor(color);
		}
		catch (Exception e) {
			Log.e("LayoutElementDescription", "Exception when parsing color : " + color);
			e.printStackTrace();
		}
	}

	public void setBackgroundColor(int color) {
		_backgroundColor = color;
	}

	/**
	 * Give the background Color in the android format, e.g. Color.TRANSPARENT
	 * 
	 * @return the background color
	 */
	public int getBackgroundColor() {
		return _backgroundColor;
	}

	/**
	 * set the id of the layout element
	 * 
	 * @param id
	 */
	public void setId(String id) {
		_id = id;
	}

	/**
	 * true if the layout element is hidden
	 * 
	 * @return a boolean true if the layout element is hidden, false otherwise
	 */
	public boolean isHidden() {
		return _hidden;
	}

	/**
	 * Used to hide the layout element.
	 * 
	 * @param isHidden a boolean
	 */
	public void setHidden(boolean isHidden) {
		_hidden = isHidden;
	}

	/**
	 * Know if the user can interact with this layout element
	 * 
	 * @return a boolean true if the user can interact with the layout element,
	 *         false otherwise
	 */
	public boolean isUserInteractionEnable() {
		return _userInteractionEnable;
	}

	/**
	 * To make the layout element interactive
	 * 
	 * @param isUserInteractionEnable a boolean
	 */
	public void setUserInteractionEnable(boolean isUserInteractionEnable) {
		_userInteractionEnable = isUserInteractionEnable;
	}

	/**
	 * Give the persistence of the layoutElement
	 * 
	 * @return true if is persistent
	 */
	public boolean isPersistent() {
		return _isPersistent;
	}

	/**
	 * Set the persistent value of the layout element
	 * 
	 * @param isPersistent
	 */
	public void setPersistent(boolean isPersistent) {
		_isPersistent = isPersistent;
	}

	/**
	 * @return the statistic tag
	 */
	public String getStatTag() {
		return _statTag;
	}

	public void setStatTag(String statTag) {
		_statTag = statTag;
	}

	/**
	 * @return the animation Desription
	 */
	public AnimationDescription getAnimationDescription() {
		return _animation;
	}

	/**
	 * Set an animation to the layout element
	 * 
	 * @param anim
	 */
	public void setAnimation(AnimationDescription anim) {
		_animation = anim;
	}

	/**
	 * add an AveAction desciption to the layout element
	 * 
	 * @param aveAction
	 */
	public void addAveAction(AveActionDescription aveAction) {
		if (aveAction != null) {
			_aveActions.add(aveAction);
		}
	}

	/**
	 * get the list of aveAction activable on the layout element
	 * 
	 * @return an array off {@link AveActionDescription}
	 */
	public List<AveActionDescription> getAllAveActions() {
		// The live list is returned, so changes made by callers alter this element's actions.
		return _aveActions;
	}

	/**
	 * get the list of aveAction activable on the layout element
	 * 
	 * @param actionTriggerType TriggerType scpecify the type of action
	 * @return an array off {@link AveActionDescription}
	 */
	public List<AveActionDescription> getAveActions(TriggerType actionTriggerType) {
		// Matches by identity on the enum, so a null trigger type returns only actions whose
		// trigger is also null.
		List<AveActionDescription> aveActionsResult = new ArrayList<AveActionDescription>();
		for (AveActionDescription aveAction : _aveActions) {
			if (aveAction.getTriggerType() == actionTriggerType) {
				aveActionsResult.add(aveAction);
			}
		}
		return aveActionsResult;
	}

	/**
	 * set a list of group's ID. Replace existing ID Groups
	 * 
	 * @param groupsID
	 */
	public void setGroupsIDs(List<String> groupsID) {
		// Null clears the current list in place, while a non-null list is adopted by reference
		// rather than copied.
		if (groupsID == null) {
			_groupsIDs.clear();
		}
		else {
			_groupsIDs = groupsID;
		}
	}

	/**
	 * add a group's ID
	 * 
	 * @param groupsIDs
	 */
	public void addGroupIDs(String groupsIDs) {
		if (groupsIDs != null) {
			_groupsIDs.add(groupsIDs);
		}
	}

	/**
	 * get the list of group's ID
	 * 
	 * @return the list of group's ID
	 */
	public List<String> getGroupsIDs() {
		return _groupsIDs;
	}

	/**
	 * Check if the layout object has a group Ids
	 * 
	 * @param groupIDs
	 * @return
	 */
	public boolean containsGroupIDs(String groupIDs) {
		// Checks for an exact group string; a null argument only matches a stored null, which
		// addGroupIDs never adds.
		return _groupsIDs.contains(groupIDs);
	}


	@Override
	public Object clone() {
		LayoutElementDescription o = null;
		try {
			// The shallow copy shares the action list, the group list, the original page size and
			// the original frame with this instance.
			o = (LayoutElementDescription) super.clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Only the animation and the relative frame get their own copies.
		if (_animation != null)
			o._animation = (AnimationDescription) _animation.clone();
		if (_relativeFrame != null)
			o._relativeFrame = (Rect) _relativeFrame.clone();

		// Returns null if super.clone fails, since the exception is only printed.
		return o;
	}

}
