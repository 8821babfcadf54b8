/*
 * Works out which reading zone, of which reading motion, a viewport rectangle or a touched point
 * falls in, and reports it to one optional listener. Zone geometry is scaled from fractions of the
 * page into screen coordinates using the page's origin and size plus padding. The rectangle form
 * picks the zone covering the largest share of the viewport, and the point form picks the last
 * zone containing the point. On a hit, both forms invalidate the container and send a
 * ReadingMotionDetectEvent; only the rectangle form reports a miss. setReadingMotions must be
 * called first, or the list is empty and nothing is ever found.
 */
package com.ralvavan.dp.reader.navigation;

import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.ArrayList;
import java.util.List;

public class ReadingMotionDetector {

	//Private members
	private LayoutContainer _layoutContainer;
	private List<ReadingMotion> _readingMotions = new ArrayList<ReadingMotion>();
	/**
	 * Scratch rectangle rewritten for each zone in the rectangle form of detectReadingMotion.
	 */
	private Rect _intersectRectRecycle = new Constants.Rect();
	private OnReadingMotionDetectorListener _onReadingMotionDetectorListener;
	
	//Method
	public void setReadingMotions(List<ReadingMotion> readingMotions) {
		// Copies the elements so later changes to the caller's list do not alter detection; a null
		// argument makes addAll throw NullPointerException.
		_readingMotions.clear();
		_readingMotions.addAll(readingMotions);
	}
	
	/**
	 * Ties keep the earlier zone because the comparison is strict, and lastPercent starts at 0 so
	 * a zone with no overlap never wins. The event gets a fresh (0,0) target and a false
	 * guided-navigation flag.
	 */
	public void detectReadingMotion(LayoutContainer c, Rect page, Rect zone, Size padding) {
		this._layoutContainer = c;
		int indexDetectRM = -1;
		int indexDetectRZ = -1;
		double lastPercent = 0;
		
		int indexRM = 0;
		int indexRZ = 0;
		Point pTarget = new Point(0, 0);
		
		int readingMotionsSize = _readingMotions.size();
		for (int i = 0; i < readingMotionsSize; i++)
		{
			ReadingMotion readingMotion = _readingMotions.get(i);
			
			int readingZonesSize = readingMotion.getReadingZones().size();
			for (int j = 0; j < readingZonesSize; j++) 
			{
				ReadingZone readingZone = readingMotion.getReadingZones().get(j);
								
				// Example: page origin (10,20), page size 200x300, zone origin (0.5,0.25), padding
				// (5,5) gives x = 10+100+5 = 115 and y = 20+75+5 = 100; a zone width of 0.4 scales
				// to 80.
				_intersectRectRecycle.origin.x = page.origin.x + readingZone.getZone().origin.x * page.size.width  + padding.width;
				_intersectRectRecycle.origin.y = page.origin.y + readingZone.getZone().origin.y * page.size.height + padding.height;
				_intersectRectRecycle.size.width =  readingZone.getZone().size.width * page.size.width;
				_intersectRectRecycle.size.height = readingZone.getZone().size.height * page.size.height;
				
				zone.intersect(_intersectRectRecycle);
				
				// Overlap area as a percentage of the zone rectangle's area, so a 50x40 overlap
				// inside a 100x100 zone gives 20.
				double percent = (_intersectRectRecycle.size.width * _intersectRectRecycle.size.height) /
								 (zone.size.width * zone.size.height) * 100;
				
				if (percent > lastPercent)
				{
					lastPercent = percent;
					indexDetectRM = indexRM;
					indexDetectRZ = indexRZ;
				}
				
				indexRZ++;
			}
			// The zone index restarts for each motion, so the reported zone index is relative to
			// its own motion's zone list.
			indexRZ = 0;
			indexRM++;		
		}
		
		if (indexDetectRM != -1 && indexDetectRZ != -1)
		{
			_layoutContainer.invalidate();
			performDetectReadingMotion(_layoutContainer, pTarget, indexDetectRM, indexDetectRZ, false);
		}
		else
		{
			performNoDetectReadingMotion();
		}
	}
	
	/**
	 * Every zone is tested with no early exit, so when zones overlap the last match in list order
	 * wins. A hit passes p as the target and sets the guided-navigation flag to true. A miss just
	 * returns false and does not call noDetectReadingMotion.
	 */
	public boolean detectReadingMotion(LayoutContainer c, Rect page, Point p, Size padding) {		
		boolean isDectected = false;
		this._layoutContainer = c;
		int indexDetectRM = -1;
		int indexDetectRZ = -1;
			
		int indexRM = 0;
		int indexRZ = 0;
		
		for (ReadingMotion readingMotion : _readingMotions)
		{			
			for (ReadingZone readingZone : readingMotion.getReadingZones()) 
			{
				// Uses the same page scaling as the rectangle form, but allocates a new Rect for
				// each zone.
				Rect tempRect = new Rect(page.origin.x + readingZone.getZone().origin.x * page.size.width + padding.width,
								page.origin.y + readingZone.getZone().origin.y * page.size.height + padding.height,
								readingZone.getZone().size.width * page.size.width,
								readingZone.getZone().size.height * page.size.height);
				
				if (tempRect.contains(p))
				{
					indexDetectRM = indexRM;
					indexDetectRZ = indexRZ;
				}
				
				indexRZ++;
			}
			indexRZ = 0;
			indexRM++;		
		}
		
		if (indexDetectRM != -1 && indexDetectRZ != -1)
		{
			isDectected = true;
			_layoutContainer.invalidate();
			performDetectReadingMotion(_layoutContainer, p, indexDetectRM, indexDetectRZ, true);
		}
		
		return isDectected;
	}
	
	//Listener interface
	public interface OnReadingMotionDetectorListener {
		/**
		 * Receives the detector itself as sender, together with the indexes of the winning motion
		 * and zone.
		 */
		public abstract void detectReadingMotion(Object sender, ReadingMotionDetectEvent detectEvent);
		/**
		 * Called only from performNoDetectReadingMotion, which only the rectangle form of
		 * detectReadingMotion reaches.
		 */
		public abstract void noDetectReadingMotion(Object sender);
	}
	
	//Listener setter
	public void setOnReadingMotionDetectorListener(OnReadingMotionDetectorListener onReadingMotionDetectorListener) {
		this._onReadingMotionDetectorListener = onReadingMotionDetectorListener;
	}
	/**
	 * The event is built only when a listener is set, so with no listener this call does nothing.
	 */
	public void performDetectReadingMotion(LayoutContainer layoutContainer, Point pTarget, int indexRM, int indexRZ, boolean isStartedGuidedNavigation)
	{
		if (_onReadingMotionDetectorListener != null) 
		{
			ReadingMotionDetectEvent rmDetectEvent = createReadingMotionDetectEvent(layoutContainer, pTarget, indexRM, indexRZ, isStartedGuidedNavigation);
			_onReadingMotionDetectorListener.detectReadingMotion(this, rmDetectEvent);
			
		}
	}
	
	public void performNoDetectReadingMotion()
	{
		if (_onReadingMotionDetectorListener != null) 
		{
			_onReadingMotionDetectorListener.noDetectReadingMotion(this);
		}
	}
	
	/**
	 * Static factory that sets every field of the event through its setters.
	 */
	public static ReadingMotionDetectEvent createReadingMotionDetectEvent(LayoutContainer layoutContainer, Point pTarget, int indexRM, int indexRZ, boolean isStartedGuidedNavigation)
	{
		ReadingMotionDetectEvent rmDetectEvent = new ReadingMotionDetectEvent(layoutContainer);
		rmDetectEvent.setPTarget(pTarget);
		rmDetectEvent.setIndexRM(indexRM);
		rmDetectEvent.setIndexRZ(indexRZ);
		rmDetectEvent.setStartGuidedNavigation(isStartedGuidedNavigation);
		
		return rmDetectEvent;
	}
}
