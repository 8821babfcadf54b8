/*
 * Ormlite row for one issue of a title, built from an IssueInfo by getIssueFromIssueInfo and
 * linked to its Title by a foreign column that is refreshed on read. Availability is stored twice,
 * as its int code and as a boolean that is true only for ReadyForSale, and setAvailability writes
 * both together. The product that sells the issue is not stored: getProduct asks the title for it
 * on first use and caches it, and isFree is true when there is none.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A database representation of an {@link IssueInfo} used by ormlite to put an issue of a
 * title in database.
 * 
 *
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "Issue")
public class Issue implements Serializable {

	/**
	 * Column names used in the ormlite mapping (and by {@link com.ralvavan.dp.kioskkit.IssueMapper}
	 * and the queries of the KioskKitController).
	 */
	public static final String ID_FIELD_NAME = "id";
	public static final String NAME_FIELD_NAME = "name";
	public static final String DESCRIPTION_FIELD_NAME = "description";
	public static final String VERSION_FIELD_NAME = "version";
	public static final String TYPE_FIELD_NAME = "type";
	public static final String PUBLICATION_DATE_FIELD_NAME = "publicationDate";
	public static final String ACQUIRED_FIELD_NAME = "acquired";
	public static final String READ_FIELD_NAME = "read";
	public static final String TEST_FIELD_NAME = "test";
	public static final String READ_DATE_FIELD_NAME = "readDate";
	public static final String MANIFEST_FIELD_NAME = "manifest";
	/**
	 * The buying flag lives in a column spelled buuyingState, not buying, so queries must use this
	 * constant rather than the field name.
	 */
	public static final String BUYING_FIELD_NAME = "buuyingState";
	public static final String AVAILABILITY_FIELD_NAME = "availability";
	public static final String AVAILABLE_FIELD_NAME = "available";
	public static final String METADATA_FIELD_NAME = "metadata";
	public static final String TITLE_FIELD_NAME = "title";

	private static final long serialVersionUID = 1L;

	/**
	 * The ID of this Issue.
	 */
	@DatabaseField(id = true, columnName = ID_FIELD_NAME)
	private String id;
	/**
	 * The name of the issue.
	 */
	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String name;
	/**
	 * The description of the issue.
	 */
	@DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
	private String description;
	/**
	 * The version of the issue content.
	 */
	@DatabaseField(columnName = VERSION_FIELD_NAME)
	private String version;
	/**
	 * The type of the issue, matched against the typeOfIssue of the products of its title.
	 */
	@DatabaseField(columnName = TYPE_FIELD_NAME)
	private String type;
	/**
	 * The publication date of the issue.
	 */
	@DatabaseField(columnName = PUBLICATION_DATE_FIELD_NAME, dataType = DataType.DATE_LONG)
	private Date publicationDate;
	/**
	 * Whether the current account owns the issue.
	 */
	@DatabaseField(columnName = ACQUIRED_FIELD_NAME)
	private boolean acquired;
	/**
	 * Whether the issue has been opened.
	 */
	@DatabaseField(columnName = READ_FIELD_NAME)
	private boolean read;
	/**
	 * Whether the issue is only shown to testers.
	 */
	@DatabaseField(columnName = TEST_FIELD_NAME)
	private boolean test;
	/**
	 * The date when the issue was last opened.
	 */
	@DatabaseField(columnName = READ_DATE_FIELD_NAME, dataType = DataType.DATE_LONG, canBeNull = true)
	private Date readDate;
	/**
	 * The manifest of the downloaded content.
	 */
	@DatabaseField(columnName = MANIFEST_FIELD_NAME)
	private String manifest;
	/**
	 * Whether a purchase of the issue is in progress.
	 */
	@DatabaseField(columnName = BUYING_FIELD_NAME)
	private boolean buying;
	/**
	 * The availability code of the issue (see {@link ConnectionGlobals.IssueAvailability}).
	 */
	@DatabaseField(columnName = AVAILABILITY_FIELD_NAME)
	private int availability;
	/**
	 * Whether the issue is ready for sale, kept beside the availability for the queries.
	 */
	@DatabaseField(columnName = AVAILABLE_FIELD_NAME)
	private boolean available;
	/**
	 * The metadata of the issue.
	 */
	@DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.SERIALIZABLE, canBeNull = true)
	private HashMap<String, String> metaData;
	/**
	 * The title of the issue.
	 */
	@DatabaseField(columnName = TITLE_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private Title title;

	/**
	 * The product that sells this issue, found in the products of its title; not stored.
	 */
	private Product product;

	/**
	 * Create an empty issue for the use of {@link IssueInfo}.
	 */
	public Issue() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stored as a long (DATE_LONG), so the date keeps millisecond precision in the database.
	 */
	public Date getPublicationDate() {
		return publicationDate;
	}

	public void setPublicationDate(Date publicationDate) {
		this.publicationDate = publicationDate;
	}

	public boolean isAcquired() {
		return acquired;
	}

	public void setAcquired(boolean acquired) {
		this.acquired = acquired;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * Null unless set, which the column allows.
	 */
	public Date getReadDate() {
		return readDate;
	}

	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}

	public String getManifest() {
		return manifest;
	}

	public void setManifest(String manifest) {
		this.manifest = manifest;
	}

	/**
	 * @return true while a purchase of this issue is in progress.
	 */
	public boolean isBuying() {
		// Persisted, so an unfinished purchase still reads as buying after the issue is read back
		// from the database.
		return buying;
	}

	public void setBuying(boolean buying) {
		this.buying = buying;
	}

	/**
	 * Turns the stored int code back into the enum through IssueAvailability.getIssueAvailability.
	 */
	public ConnectionGlobals.IssueAvailability getAvailability() {
		return ConnectionGlobals.IssueAvailability.getIssueAvailability(availability);
	}

	/**
	 * Set the availability; the issue is available when it is ready for sale.
	 * 
	 * @param availability the availability, not null.
	 */
	public void setAvailability(ConnectionGlobals.IssueAvailability availability) {
		// A null argument throws a NullPointerException here, before either field changes, so the
		// two columns never disagree.
		this.availability = availability.getIssueAvailability();
		// Example: ReadyForSale stores its code and true; every other value stores its code and
		// false.
		this.available = availability == ConnectionGlobals.IssueAvailability.ReadyForSale;
	}

	/**
	 * @return true if the issue is ready for sale.
	 */
	public boolean isAvailable() {
		return available;
	}

	/**
	 * Returns the field itself, not a copy, so changes made through it alter this issue.
	 */
	public Map<String, String> getMetaData() {
		return metaData;
	}

	public void setMetaData(Map<String, String> metaData) {
		// Copied into a new HashMap because the column is serialized and needs a Serializable
		// HashMap whatever Map is passed. Later changes to the caller's map don't reach this
		// issue, and null stays null.
		this.metaData = metaData == null ? null : new HashMap<String, String>(metaData);
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	/**
	 * Allow to get the product that sells this issue: the product of its title whose typeOfIssue
	 * is the type of this issue. The title must have been read from the database.
	 * 
	 * @return the product, null if the issue is free.
	 */
	public Product getProduct() {
		// Looked up lazily and cached, but only a non-null result sticks: for a free issue the
		// title is asked again on every call. Without a title, the result stays whatever
		// setProduct gave, which is null by default.
		if (product == null && title != null) {
			product = title.getProductForIssue(this);
		}
		return product;
	}

	/**
	 * Fills the cache directly, so a product set here is returned by getProduct without asking the
	 * title.
	 */
	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * @return true if no product sells this issue.
	 */
	public boolean isFree() {
		// Goes through getProduct, so it may trigger the title lookup; with no title and no
		// product set, the issue counts as free.
		return getProduct() == null;
	}

	/**
	 * Helper method to get an Issue from an IssueInfo
	 * 
	 * @param issueInfo The issue info to get the issue corresponding.
	 * @param title the title of the issue, as read from the database.
	 * @return the corresponding issue
	 */
	public static Issue getIssueFromIssueInfo(final IssueInfo issueInfo, final Title title) {
		// Only the fields known to IssueInfo are copied. read, readDate, manifest and buying keep
		// their defaults of false or null, and the product is left to be found through the title.
		Issue issue = new Issue();
		issue.setId(issueInfo.getId());
		issue.setName(issueInfo.getName());
		issue.setDescription(issueInfo.getDescription());
		issue.setVersion(issueInfo.getVersion());
		issue.setType(issueInfo.getType());
		issue.setPublicationDate(issueInfo.getPublicationDate());
		issue.setAcquired(issueInfo.isAcquired());
		issue.setTest(issueInfo.isTest());
		// Throws if the info has no availability, since setAvailability needs a non-null value.
		issue.setAvailability(issueInfo.getAvailability());
		issue.setMetaData(issueInfo.getMetadata());
		// getProduct later finds the selling product through this title.
		issue.setTitle(title);
		return issue;
	}
}
