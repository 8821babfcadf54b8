/*
 * Stores boolean and int properties of layout elements and element groups in the Persistor, with
 * one string-to-string map per entry. Entry keys are built by prefixing the element ID or the
 * group ID, so an element and a group sharing an ID keep separate maps. Values are written as
 * strings and read back through the Persistor against a typed default. One instance is created
 * lazily from the first Context passed in.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.persistance.Persistor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persists layout element and group properties through the {@link Persistor}.
 *
 */
public class LEPersistance
{
    private static final String PREFIX_GROUPID = "AFGroupID_";
    private static final String PREFIX_LAYOUTELEMENT = "AFLayoutElementID_";
    
    public static final String HIDDEN_KEY = "hidden";
    public static final String CHANGECONTENTINDEX_KEY = "change_content_index";
    
    private static LEPersistance _instance;
    
    private Context _context;
    private Persistor _persistor;
    
    private LEPersistance(Context c)
    {
        _context = c;
        _persistor = Persistor.getInstance(c);
    }
    
    public static LEPersistance getInstance(Context c)
    {
        // Later calls return the first instance whatever Context they pass.
        if (_instance == null)
            _instance = new LEPersistance(c);
        return _instance;
    }
    
    public void addLEEntry(String layoutElementID, String propertieKey, Object propertieValue)
    {
        String entryKey = PREFIX_LAYOUTELEMENT + layoutElementID;
        addEntry(entryKey, propertieKey, propertieValue);
    }
    
    public void addGroupIDEntry(String groupID, String propertieKey, Object propertieValue)
    {
        String entryKey = PREFIX_GROUPID + groupID;
        addEntry(entryKey, propertieKey, propertieValue);
    }
    
    private void addEntry(String entryKey, String propertieKey, Object propertieValue)
    {
        // The first write for a key creates the map and registers it with the Persistor before the
        // put below fills it.
        Map<String, String> properties = _persistor.getEntry(entryKey);
        if (properties == null)
        {
            properties = new HashMap<String, String>();
            _persistor.addEntry(entryKey, properties);
        }
        // String.valueOf turns true into "true" and 3 into "3", and a null value into "null".
        properties.put(propertieKey, String.valueOf(propertieValue));
    }

    public boolean getGroupIDEntry(List<String> groupIDs, String propertyKey, boolean defaultValue)
    {
        return getEntry(PREFIX_GROUPID, groupIDs, propertyKey, defaultValue);
    }
    
    public boolean getLEEntry(String layoutElementID, String propertyKey, boolean defaultValue)
    {
        List<String> entriesKey = new ArrayList<String>();
        entriesKey.add(layoutElementID);
        
        return getEntry(PREFIX_LAYOUTELEMENT, entriesKey, propertyKey, defaultValue);
    }
    
    public int getGroupIDEntry(List<String> groupIDs, String propertyKey, int defaultValue)
    {
        return getEntry(PREFIX_GROUPID, groupIDs, propertyKey, defaultValue);
    }
    
    public int getLEEntry(String layoutElementID, String propertyKey, int defaultValue)
    {
        List<String> entriesKey = new ArrayList<String>();
        entriesKey.add(layoutElementID);
        
        return getEntry(PREFIX_LAYOUTELEMENT, entriesKey, propertyKey, defaultValue);
    }
    
    /**
     * Each iteration overwrites result, so only the last ID in the list decides. For groups [A, B]
     * the answer is B's stored value, or the default if B has none; A's value is ignored. An empty
     * list returns defaultValue.
     */
    private <T> T getEntry(String prefixEntryKey, List<String> entriesKey, String propertyKey, T defaultValue)
    {
        T result = defaultValue;
        
        for (String localEntryKey : entriesKey)
        {
            String entryKey = new StringBuilder(prefixEntryKey).append(localEntryKey).toString();
            
            // Every lookup falls back to the caller's defaultValue, not to the result of the
            // previous ID.
            result = _persistor.getEntry(entryKey, propertyKey, defaultValue);
        }
        return result;
    }
    
}
