/*
 * Carries the result of a reading-zone hit test from ReadingMotionDetector to its listener: the
 * layout container, a target point, the index of the chosen reading motion, the index of the zone
 * within that motion, and a guided-navigation flag. Only the container is set by the constructor,
 * so the other fields keep Java defaults (0, null, false) until their setters run.
 */
package com.ralvavan.dp.reader.navigation;

import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Point;

public class ReadingMotionDetectEvent {

	//Private members
	private int _indexRM;
	private int _indexRZ;
	private Point _pTarget;
	private boolean _startGuidedNavigation;
	private LayoutContainer _layoutContainer;
	
	//Constructor
	public ReadingMotionDetectEvent(LayoutContainer layoutContainer) {
		super();
		_layoutContainer = layoutContainer;
	}
	
	//Setter
	public void setPTarget(Point target) {_pTarget = target;}
	public void setIndexRM(int index) {_indexRM = index;}
	public void setIndexRZ(int index) {_indexRZ = index;}
	public void setStartGuidedNavigation(boolean startGuidedNavigation) {_startGuidedNavigation = startGuidedNavigation;}
	
	//Getter
	public LayoutContainer getLayoutContainer() {return _layoutContainer;}
	public Point getPTarget() {return _pTarget;}
	public int getIndexRM() {return _indexRM;}
	public int getIndexRZ() {return _indexRZ;}
	public boolean getStartGuidedNavigation() {return _startGuidedNavigation;}

}
