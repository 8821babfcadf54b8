/*
 * Builds a title from an API map, including its creation date and the nested product and issue
 * lists. Each nested entry is a wrapper map whose product or issue element is handed to the
 * ProductInfo or IssueInfo constructor, so a parsing error in any nested item aborts construction
 * of the whole title. Once built, the object only exposes getters.
 */
package com.ralvavan.dp.connection.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a title with all the possible information it can contains.
 */
public final class TitleInfo {

	/**
	 * Private information about id of the title.
	 */
	private String _id;
	/**
	 * Private information about name of the title.
	 */
	private String _name;
	/**
	 * Private information about description of the title.
	 */
	private String _description;
	/**
	 * Private information about type of the title.
	 */
	private String _type;
	/**
	 * Private information about periodicity of the title.
	 */
	private String _periodicity;
	/**
	 * Private information about creation date of the title.
	 */
	private Date _creationDate;
	/**
	 * Private information about enabling stat of the title.
	 */
	private boolean _enable;
	/**
	 * Private list of products associated with the title.
	 */
	private List<ProductInfo> _products;
	/**
	 * Private list containing all the issues of the title.
	 */
	private List<IssueInfo> _issues;

	/**
	 * Return the id of the title.
	 * @return id of the title.
	 */
	public String getId() {
		return _id;
	}
	/**
	 * Return the name of the title.
	 * @return name of the title.
	 */
	public String getName() {
		return _name;
	}
	/**
	 * Return the description of the title.
	 * @return description of the title.
	 */
	public String getDescription() {
		return _description;
	}
	/**
	 * Return the name type of the title.
	 * @return type of the title.
	 */
	public String getType() {
		return _type;
	}
	/**
	 * Return the periodicity of the title.
	 * @return periodicity of the title.
	 */
	public String getPeriodicity() {
		return _periodicity;
	}
	/**
	 * Return the creation date of the title.
	 * @return creation date of the title.
	 */
	public Date getCreationDate() {
		return _creationDate;
	}
	/**
	 * Return true if title is enable, false if not.
	 * @return true if title is enable. False if not.
	 */
	public boolean isEnable() {
		return _enable;
	}
	/**
	 * Return the product list of the title.
	 * @return products list of the title.
	 */
	public List<ProductInfo> getProducts() {
		return _products;
	}
	/**
	 * Return the issue list of the title.
	 * @return issue list of the title.
	 */
	public List<IssueInfo> getIssues() {
		return _issues;
	}

	/**
	 * The map must be non-null and hold creationDate as a decimal string of seconds; "1000", for
	 * example, becomes a Date 1000000 ms after the epoch, while a missing value makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public TitleInfo(Map<String, Object> info) {
		_id = (String) info.get("id");
		_name = (String) info.get("name");
		_description = (String) info.get("description");
		_type = (String) info.get("type");
		_periodicity = (String) info.get("periodicity");
		_creationDate = new Date(Long.parseLong((String) info.get("creationDate")) * 1000);
		// No map key is consulted here, so every title built by this constructor reports isEnable
		// as true.
		_enable = true;

		ArrayList<HashMap<String, Object>> productsInfo = (ArrayList<HashMap<String, Object>>) info.get("products");

		// Both lists are always created, so getProducts and getIssues return an empty list rather
		// than null when the products or issues key is missing.
		_products = new ArrayList<ProductInfo>();
		// Parse products data and fill the list.
		if (productsInfo != null) {
			for (HashMap<String, Object> map : productsInfo) {
				// Each product wrapper must carry a product entry; ProductInfo reads from its
				// argument without a null check, so a missing entry throws NullPointerException.
				HashMap<String, Object> hashMapProduct = (HashMap<String, Object>) map.get("product");
				ProductInfo pi = new ProductInfo(hashMapProduct);
				_products.add(pi);
			}
		}

		ArrayList<HashMap<String, Object>> issuesInfo = (ArrayList<HashMap<String, Object>>) info.get("issues");

		_issues = new ArrayList<IssueInfo>();
		//Parse issues data and fill the list.
		if (issuesInfo != null) {
			for (HashMap<String, Object> issueData : issuesInfo) {
				// IssueInfo receives only the inner issue map and needs publicationDate, test and
				// acquired there, or construction of this title fails.
				IssueInfo pi = new IssueInfo((HashMap<String, Object>) issueData.get("issue"));
				_issues.add(pi);
			}
		}
	}
}
