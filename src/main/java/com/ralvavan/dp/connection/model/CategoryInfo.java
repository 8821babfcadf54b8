/*
 * Holds one category's id, name, description and issue count, filled once from a key-value map by
 * the constructor and afterwards readable and replaceable through plain getters and setters. Each
 * map key is read independently, so a missing key simply leaves its field unset.
 */
package com.ralvavan.dp.connection.model;

import java.util.Map;

public class CategoryInfo {

    /**
     * Category id.
     */
    private String _categoryId;
    /**
     * Category name.
     */
    private String _name;
    /**
     * Category description.
     */
    private String _desc;
    /**
     * Count of issues in the category.
     */
    private int _issueCount;

    /**
     * Get the id.
     * 
     * @return id of the category.
     */
    public String getCategoryId() {
        return _categoryId;
    }

    /**
     * Set the id.
     * 
     * @param categoryId
     *            : id of the category.
     */
    public void setCategoryId(String categoryId) {
        this._categoryId = categoryId;
    }

    /**
     * Get the name of the category.
     * 
     * @return the name of the category.
     */
    public String getName() {
        return _name;
    }

    /**
     * Set the category name.
     * 
     * @param name : name of the category.
     */
    public void setName(String name) {
        this._name = name;
    }

    /** Get the description of the category.
     * 
     * @return the description of the category.
     */
    public String getDescription() {
        return _desc;
    }
    /** Set the description of the category.
     * 
     * @param desc : the description of the category.
     */
    public void setDescricption(String desc) {
        // Stores the value later returned by getDescription; the constructor fills the same field
        // from the description key.
        this._desc = desc;
    }

    /**
     * Get the number of issue in the category.
     * 
     * @return the number of issue.
     */
    public int getIssueCount() {
        return _issueCount;
    }
    /**
     * Set the number of issue in the category .
     * 
     * @param issueCount : the number of issues.
     */
    public void setIssueCount(int issueCount) {
        this._issueCount = issueCount;
    }

    /**
     * A null map yields an object with null strings and a count of 0; present keys whose values
     * are not Strings make the casts throw ClassCastException.
     */
    public CategoryInfo(Map<String, Object> info) {
        if(info != null) {
            if(info.containsKey("id"))
                _categoryId = (String)info.get("id");
            if(info.containsKey("name"))
                _name = (String)info.get("name");
            if(info.containsKey("description"))
                _desc = (String)info.get("description");
            // The count starts at 0 and stays there when issueCount is missing, null or of a type
            // other than Double or Integer, such as a Long or a String.
            _issueCount = 0;
            if(info.containsKey("issueCount")) {
                Object o = info.get("issueCount");
                if(o != null) {
                    // The count may come as a Double or an Integer depending on the parser.
                    if (o instanceof Double) {
                        // intValue truncates toward zero, so 12.0 becomes 12 and 12.9 also becomes
                        // 12.
                        _issueCount = ((Double) o).intValue();
                    } else if (o instanceof Integer) {
                        _issueCount = (Integer) o;
                    }
                }
            }
        }
    }
}
