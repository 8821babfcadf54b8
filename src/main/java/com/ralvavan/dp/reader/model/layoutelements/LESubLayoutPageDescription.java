package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;

import java.util.ArrayList;

/**
 * Class that contains information for a page of a sub layout.
 * 
 */
public class LESubLayoutPageDescription extends Page {

    /** The scroll direction is undefined */
    public final static int SCROLL_DIRECTION_NONE = 0;
    /** The scroll direction is vertical */
    public final static int SCROLL_DIRECTION_VERTICAL = 1;
    /** The scroll direction is horizontal from left to right */
    public final static int SCROLL_DIRECTION_HORIZONTAL = 2;
    /** The scroll direction is horizontal from right to left */
    public final static int SCROLL_DIRECTION_HORIZONTAL_FLIPPED = 3;


	/** A list of Markers */
	private ArrayList<LEMarkerDescription> markers;
    /** The height of top/bottom fading side */
    private float fadeSize = 5f;
    
    private int scrollDirection = SCROLL_DIRECTION_NONE;
	
	/**
	 * Constructor.
	 */
	public LESubLayoutPageDescription() {
		
		// The list is created at once so that addMarker never finds it null unless setMarkers is
		// given null.
		setMarkers(new ArrayList<LEMarkerDescription>());
	}
	
	/** 
	 * Sets the height of the fading side relatively to the full size of the 
	 * sub layout on top and bottom sides 
	 * 
	 * @param fadeSize fade size in percent of the total height of the sub layout
	 */
	public void setFadeSize(float fadeSize) {
	    // A percentage of the sub layout height, for example 5 means 5 percent on the top and on
	    // the bottom.
	    this.fadeSize = fadeSize;
	}
	
    /** 
     * Return the height of the fading side relatively to the full size of the 
     * sub layout on top and bottom sides 
     * 
     * @return fade size in percent of the total height of the sub layout
     */
	public float getFadeSize() {
	    return fadeSize;
	}

    /** 
     * Sets the scroll direction of the sub layout page
     * 
     * @param scrollDirection Browsing direction of the sub layout
     * the code 'SCROLL_DIRECTION_*' define the possibles values
     */
	public void setScrollDirection(int scrollDirection) {
	    // The sub layout copies this value from its first page only, so changing it later here
	    // does not reach the sub layout.
	    this.scrollDirection = scrollDirection;
	}

    /** 
     * Gets the scroll direction of the sub layout page
     * the code 'SCROLL_DIRECTION_*' define the possibles values
     * 
     * @return Browsing direction of the sub layout.
     */
	public int getScrollDirection() {
	    return scrollDirection;
	}
	
	// MARKERS
	@Override
	public void setMarkers(ArrayList<LEMarkerDescription> markers) {

		this.markers = markers;
	}

	@Override
	public ArrayList<LEMarkerDescription> getMarkers() {

		return markers;
	}
	
	@Override
	public void addMarker(LEMarkerDescription marker) {
		
		// Throws NullPointerException if setMarkers was given null.
		markers.add(marker);
	}
}
