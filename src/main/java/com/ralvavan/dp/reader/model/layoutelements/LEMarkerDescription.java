/*
 * Holds plain marker data, with setters and getters that do no checking. Each instance starts with
 * its own empty list of leave actions. addOnLeaveMarkerActions appends to whichever list is
 * current, including a list passed in through setOnLeaveMarkerActions.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;

/**
 * Description of a marker element: a channel id, a name, a color, and the actions to run when the
 * marker is left.
 */
public class LEMarkerDescription extends LayoutElementDescription
{

    private static final long serialVersionUID = -4862697842468956969L;
    
    private String _channeID = null;
    
    private String _name = null;
    
    private int _color = 0;
    
    private ArrayList<AveActionDescription> _onLeaveMarkerActions = new ArrayList<AveActionDescription>();
    
    public void setChanneID(String channeId)
    {
        this._channeID = channeId;
    }
    
    public String getChanneID()
    {
        return _channeID;
    }
    
    public void setName(String name)
    {
        this._name = name;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public void addOnLeaveMarkerActions(AveActionDescription onLeaveMarkerAction)
    {
        _onLeaveMarkerActions.add(onLeaveMarkerAction);
    }
    
    /**
     * Keeps the caller's list itself rather than a copy, so later changes on either side are
     * shared. After null is passed, addOnLeaveMarkerActions throws NullPointerException.
     */
    public void setOnLeaveMarkerActions(ArrayList<AveActionDescription> onLeaveMarkerActions)
    {
        _onLeaveMarkerActions = onLeaveMarkerActions;
    }
    
    /**
     * Returns the live list, so callers can change the actions in place.
     */
    public ArrayList<AveActionDescription> getOnLeaveMarkerActions()
    {
        return _onLeaveMarkerActions;
    }
    
    public int getColor()
    {
        return _color;
    }
    
    public void setColor(int color)
    {
        this._color = color;
    }
}
