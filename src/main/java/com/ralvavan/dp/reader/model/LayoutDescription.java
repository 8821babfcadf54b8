package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;

/**
 * The LayoutDescription.
 */
public class LayoutDescription
{
	private String _id;
    private Constants.Size _size;
    private BrowseBarDescription _browseBar;
    

    /**
     * This is the orientation of the layout.
     * Possible values are :
     * <ul>
     * 	<li>LAYOUT_ORIENTATION_HORIZONTAL : int.</li>
     * 	<li>LAYOUT_ORIENTATION_VERTICAL : int.</li>
     * 	<li>LAYOUT_ORIENTATION_UNDEFINED : int. (Default value)</li>
     * </ul>
     */
    private int _orientation = LAYOUT_ORIENTATION_UNDEFINED ;
    
    /**
     * The Layout Orientation values are typed as integers to reflect the orientation.
     */
    public static int LAYOUT_ORIENTATION_VERTICAL = 0 ;
    public static int LAYOUT_ORIENTATION_HORIZONTAL = 1 ;
    /**
     * Undefined is 3, not 2; these fields are public and non-final, so any code can change them.
     */
    public static int LAYOUT_ORIENTATION_UNDEFINED = 3 ;
    

	/**
	 * This initializer puts width and height as 0 as default value
	 * @param id
	 */
	public LayoutDescription(String id)
	{
		_id = id;
		_size = new Constants.Size(0,0);
		_browseBar = null;
	}
	
	/**
	 * This is the bigger initializer
	 * @param id
	 * @param size
	 */
	public LayoutDescription(String id, Constants.Size size)
	{
		_id = id;
		_size = size;
	}
	
	/**
     * Get the id.
     * @return the id.
     */
    public String getId()
    {
        return _id;
    }
    
	/**
     * Set the id.
     * @param id id.
     */
    public void setId(String id)
    {
        _id = id;
    }
    
	/**
     * Get the size.
     * @return the size.
     */
    public Constants.Size getSize()
    {
        return _size;
    }
    
	/**
     * Set the size.
     * @param size size.
     */
    public void setSize(Constants.Size size)
    {
        _size = size;
    }
	
	/**
     * Get the browseBar.
     * @return the browseBar.
     */
    public BrowseBarDescription getBrowseBar()
    {
        return _browseBar;
    }
    
	/**
     * Set the browseBar.
     * @param browseBar browseBar.
     */
    public void setBrowseBar(BrowseBarDescription browseBar)
    {
        _browseBar = browseBar;
    }

    /**
     * Set the orientation of the layout.
     * @param _orientation the integer which determine it's orientation.
     */
	public void setOrientation(int _orientation) {
		this._orientation = _orientation;
	}

	/**
	 * Return the value of the orientation.
	 * @return the orientation.
	 */
	public int getOrientation() {
		return _orientation;
	}
}
