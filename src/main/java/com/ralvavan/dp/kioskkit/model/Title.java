package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A database representation of a {@link TitleInfo} used by ormlite to put the title of a 
 * product in database.
 * 
 *
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "Title")
public final class Title implements Serializable{
	
	/**
	 * Column names used in the ormlite mapping. Queries against the Title table should use these
	 * constants so that they stay in step with the schema.
	 */
	public static final String ID_FIELD_NAME = "id";
	public static final String NAME_FIELD_NAME = "name";
	public static final String TYPE_FIELD_NAME = "type";
	public static final String DESCRIPTION_FIELD_NAME = "description";
	public static final String PERIODICITY_FIELD_NAME = "periodicity";
	public static final String CREATION_DATE_FIELD_NAME = "creationDate";
	public static final String ENABLE_FIELD_NAME = "enable";
	public static final String ISSUES_FIELD_NAME = "issues";
	public static final String PRODUCTS_FIELD_NAME = "products";
	
	/**
	 * Kept fixed at 1 so that serialized Title instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ID of this Title.
	 */
	@DatabaseField(id = true, columnName = ID_FIELD_NAME)
	private String id;
	/**
	 * The name of the title.
	 */
	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String name;
	/**
	 * The description of the title.
	 */
	@DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
	private String description;
	/**
	 * The type of the title.
	 */
	@DatabaseField(columnName = TYPE_FIELD_NAME)
	private String type;

	/**
	 * The periodicity of the title.
	 */
	@DatabaseField(columnName = PERIODICITY_FIELD_NAME)
	private String periodicity;
	/**
	 * The creation date of this title.
	 */
	@DatabaseField(columnName = CREATION_DATE_FIELD_NAME, dataType= DataType.DATE_LONG)
	private Date creationDate;

	/**
	 * The status of the title.
	 */
	@DatabaseField(columnName = ENABLE_FIELD_NAME)
	private boolean enable;

	
	/**
	 * All the issues corresponding to this title.
	 */
	@ForeignCollectionField(columnName = ISSUES_FIELD_NAME)
	private ForeignCollection<Issue> issues;
	
	
	/**
	 * All the products corresponding to this title.
	 */
	@ForeignCollectionField(columnName = PRODUCTS_FIELD_NAME)
	private ForeignCollection<Product> products;
	
	/**
	 * Create an empty title for the use of {@link TitleInfo}
	 */
	public Title(){
		
	}

	/**
	 * Allow to get the ID of this object.
	 * 
	 * @return the ID as a string.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Allow to define the ID of this object.
	 * 
	 * @param id the ID as a string
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Allow to get the name of this object.
	 * 
	 * @return the name of the title.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Allow to define the name of this object.
	 * 
	 * @param name the name as a string.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Allow to get the description of this object.
	 * 
	 * @return the description of the title.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Allow to define the description of this object.
	 * 
	 * @param description the description as a string.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Allow to get the type of this object.
	 * 
	 * @return the type of the title.
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Allow to define the type of this object.
	 * 
	 * @param type the type as a string.
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Allow to get the periodicity of this object.
	 * 
	 * @return the periodicity as a string.
	 */
	public String getPeriodicity() {
		return periodicity;
	}

	/**
	 * Allow to define the periodicity of this object.
	 * 
	 * @param periodicity the periodicity as a string.
	 */
	public void setPeriodicity(String periodicity) {
		this.periodicity = periodicity;
	}
	
	/**
	 * The date when this title has been created.
	 * 
	 * @return the date of creation
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Allow to define the creation date of this object.
	 * 
	 * @param creationDate the creation date.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Allow to know if this title is enable or not.
	 * 
	 * @return <code>true</code> is this title is enable, <code>false</code> otherwise.
	 */
	public boolean isEnable() {
		return enable;
	}

	/**
	 * Allow to define if the title is enable or not.
	 * 
	 * @param enable set <code>true</code> to enable this title, <code>false</code> to disable.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * Allow to know the list of issues in relation with this title.
	 * 
	 * @return the list of issues.
	 */
	public List<Issue> getIssues() {
		// Copies the lazily loaded issues into a fresh list. When the collection is null, for
		// example on a title not read from the database, the result is an empty list.
		List<Issue> issueList = new ArrayList<Issue>();
		if (issues != null) {
			for (Issue item : this.issues) {
				issueList.add(item);
			}
		}
		return issueList;
	}

	/**
	 * Allow to define the list of issues in relation with this title.
	 * 
	 * @param issues the list of issues.
	 */
	public void setIssues(ForeignCollection<Issue> issues) {
		this.issues = issues;
	}
	
	/**
	 * Allow to get the corresponding product of the given issue.
	 * 
	 * @param issue The issue you want to know the corresponding product
	 * @return {@link Product}
	 */
	public Product getProductForIssue(Issue issue) {
		Product result = null;

		// Precondition: products must be non-null, which holds once the title has been loaded by
		// ormlite. This method performs no null check before opening the iterator.
		CloseableIterator<Product> productsCloseableIterator = this.products.closeableIterator();
		try {
			// The loop stops at the first product whose typeOfIssue equals the issue's type. If no
			// product matches, the method returns null.
			while (productsCloseableIterator.hasNext() && result == null) {
				final Product testProduct = productsCloseableIterator.next();
				// Products with no typeOfIssue are skipped and can never be the match.
				if(testProduct.getTypeOfIssue() != null)
				{
					if (testProduct.getTypeOfIssue().equals(issue.getType())) {
						result = testProduct;
					} 
				}
			} 
		} finally {
			// The iterator holds a database cursor. Closing it in finally releases the cursor
			// whether the loop ends early on a match or by exception. A failure to close is only
			// printed and is not rethrown.
			try {
				productsCloseableIterator.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Allow to get the corresponding products of this title.
	 * 
	 * @return {@link Product}
	 */
	public ArrayList<Product> getProducts() {
		ArrayList<Product> productList = new ArrayList<Product>();
		if (this.products != null) {
			// The wrapped iterable also holds a cursor. Copying all items into a list lets it be
			// closed here, so the caller never holds an open cursor.
			CloseableWrappedIterable<Product> productsWrappedIterable = this.products.getWrappedIterable();
			try {
				for (Product item : productsWrappedIterable) {
					productList.add(item);
				}
			} finally {
				try {
					productsWrappedIterable.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return productList;
	}

	/**
	 * @param products the products corresponding to this title.
	 */
	public void setProducts(ForeignCollection<Product> products) {
		this.products = products;
	}
	
	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Helper method to get a Title from a TitleInfo
	 * 
	 * @param titleInfo The title info to get the title corresponding.
	 * @return the corresponding title to the titleInfo
	 */
	public static Title getTitleFromTitleInfo(final TitleInfo titleInfo)
	{
		Title title = new Title();
		// Only scalar fields are copied. The issues and products collections stay null until
		// ormlite fills them, so getIssues and getProducts return empty lists on the result, and
		// getProductForIssue requires a loaded title.
		title.setCreationDate(titleInfo.getCreationDate());
		title.setDescription(titleInfo.getDescription());
		title.setEnable(titleInfo.isEnable());
		title.setId(titleInfo.getId());
		title.setName(titleInfo.getName());
		title.setPeriodicity(titleInfo.getPeriodicity());
		title.setType(titleInfo.getType());
		return title;
	}
}
