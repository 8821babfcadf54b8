/*
 * Pairs a source kind with a file name or path as a cloneable, serializable value. Cloning copies
 * both fields shallowly, then looks the type up again by its code; for each of the six kinds, that
 * lookup returns the same enum constant.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

public class FileSource implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Constants.FileSourceType _type;
  	private String _fileName;

    public Constants.FileSourceType getType()
    {
        return _type;
    }

    public void setType(Constants.FileSourceType type)
    {
        _type = type;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public void setFileName(String path)
    {
        _fileName = path;
    }
    
    @Override
	public Object clone()
	{
    	FileSource o = null;
        try
        {
            o = (FileSource) super.clone();
        }
        catch(CloneNotSupportedException cnse)
        {
            cnse.printStackTrace();
        }
        
        if (_type != null)
        {
        	o._type = Constants.FileSourceType.getFileSourceType(_type.getFileSourceType());
        }
        return o;
	}
}
