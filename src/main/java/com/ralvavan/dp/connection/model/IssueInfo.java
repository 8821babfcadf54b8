/*
 * Models one issue as delivered by the API: the constructor copies every field straight out of a
 * parsed key-value map, converting the publication timestamp and the availability on the way, and
 * the getters then return those values unchanged. Only availability can be replaced after
 * construction. The headline list and metadata map are kept as the very objects held in the source
 * map, so changes made through the getters reach that map's contents too.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.dp.connection.ConnectionGlobals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents an issue with all the possible information it can contains.
 */
public final class IssueInfo {
	
	/**
	 * Private information about title.
	 */
	private TitleInfo _titleInfo;
	
	/**
	 * Private information about id of the issue.
	 */
	private String _id;
	/**
	 * Private information about name of the issue.
	 */
	private String _name;
	/**
	 * Private information about description of the issue.
	 */
	private String _description;
	/**
	 * Private information about date of publication of the issue.
	 */
	private Date _publicationDate;
	/**
	 * Private information about version of the issue.
	 */
	private String _version;
	/**
	 * Private information about type of the issue.
	 */
	private String _type;
	/**
	 * The availability of the issue.
	 */
	private ConnectionGlobals.IssueAvailability _availability;
	/**
	 * For a test product.
	 */
	private boolean _test;
	/**
	 * Indicate if the product is acquired or not.
	 */
	private boolean _acquired;
	/**
	 * Headlines for the issue.
	 */
	private List<String> _headlines;
	/**
	 * Issue volume/number.
	 */
	private String _number;
	/**
	 * Map containing different metadata.
	 */
	private Map<String, String> _metadata;
	
	/**
	 * Return the id of the issue.
	 * @return id of the issue.
	 */
	public String getId() {
		return _id;
	}
	/**
	 * Return the name of the issue.
	 * @return name of the issue.
	 */
	public String getName() {
		return _name;
	}
	/**
	 * Return the description of the issue.
	 * @return description of the issue.
	 */
	public String getDescription() {
		return _description;
	}
	/**
	 * Return the date of publication of the issue.
	 * @return date of publication of the issue.
	 */
	public Date getPublicationDate() {
		return _publicationDate;
	}
	/**
	 * Return the version of the issue.
	 * @return version of the issue.
	 */
	public String getVersion() {
		return _version;
	}
	/**
	 * Return the type of the issue id.
	 * @return type of the issue id.
	 */
	public String getType() {
		return _type;
	}
	/**
	 * Return the title info of the issue.
	 * @return title info of the issue.
	 */
	public TitleInfo getTitleInfo() {
		return _titleInfo;
	}
	/**
	 * If the product is for a test.
	 * @return true if the product is for a test. False if not.
	 */
	public boolean isTest() {
		return _test;
	}
	/**
	 * Return true if the issue is acquired, false if not.
	 * @return true if the issue is acquired. False if not.
	 */
	public boolean isAcquired() {
		return _acquired;
	}
	/**
	 * The headlines for the issue as a list.
	 * @return The headlines for the issue.
	 */
	public List<String> getHeadlines() {
		return _headlines;
	}
	/**
	 * The number of the issue.
	 * @return the number of the issue.
	 */
	public String getNumber() {
		return _number;
	}
	/**
	 * Return all the metadatas for this Issue.
	 * @return the Metadatas of this Issue.
	 */
	public Map<String, String> getMetadata() {
		return _metadata;
	}
	/**
	 * Return the issue availability.
	 * @return The availability of the issue.
	 */
	public ConnectionGlobals.IssueAvailability getAvailability() {
		return _availability;
	}
	
	/**
	 * Set the availability.
	 */
	public void setAvailability(ConnectionGlobals.IssueAvailability availability) {
		// Replaces the availability resolved in the constructor; null is accepted and is then
		// returned by getAvailability.
		this._availability = availability;
	}
	
	/**
	 * The map must be non-null and must contain publicationDate as a decimal string plus boolean
	 * test and acquired entries; otherwise parsing or unboxing throws and no object is built.
	 */
	public IssueInfo(Map<String, Object> info) {
		_id = (String) info.get("id");
		_name = ((String) info.get("name"));
		_description = ((String) info.get("description"));
		
		// Publication date is given in seconds since the epoch.
		String dateAsLong = (String) info.get("publicationDate");
		// Long.parseLong throws NumberFormatException for a missing (null) or non-numeric value,
		// so one bad date aborts the whole issue; a valid "1400000000" gives 1400000000 seconds,
		// turned into 1400000000000 ms for the Date below.
		long pDate = Long.parseLong(dateAsLong);
		
		// second to millisecond conversion.
		_publicationDate = new Date(pDate * 1000);
		
		_version = ((String) info.get("version"));
		_type = ((String) info.get("typeId"));
		// The raw availability string is mapped to the enum by
		// ConnectionGlobals.IssueAvailability.getIssueAvailability; setAvailability can overwrite
		// the result later.
		_availability = ConnectionGlobals.IssueAvailability.getIssueAvailability((String) info.get("availability"));
		// Unboxing the Boolean throws NullPointerException when test is absent or null; the same
		// holds for acquired on the next line.
		_test = (Boolean) info.get("test");
		_acquired = (Boolean) info.get("acquired");
		// The cast requires the stored list to be an ArrayList or null; any other List
		// implementation raises ClassCastException. The metadata cast below likewise requires a
		// HashMap.
		_headlines = (ArrayList<String>) info.get("headlines");
		_number = (String) info.get("number");
		_metadata = (HashMap<String, String>) info.get("metadata");
	}
}
