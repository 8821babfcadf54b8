/*
 * Collects a tester product's type, price, title, description and icon URL through setters and
 * turns them into a JSONObject. The sku given to the constructor is kept apart from that object.
 */
package com.ralvavan.inapp.amazon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fake product of the Amazon SDK tester config file (amazon.sdktester.json). The file maps each
 * sku to the JSON object that toJsonObject builds.
 */
public class AFAmazonTesterItem {

	private String _id;
	private String _type;
	/**
	 * Stays 0 until setPrice is called.
	 */
	private float _price;
	private String _title;
	private String _description;
	private String _smallIconUrl;

	/**
	 * @param id sku of the product, the key of its entry in the config file
	 */
	public AFAmazonTesterItem(String id) {
		_id = id;
	}

	/**
	 * @param type item type as the tester reads it: "ENTITLED", "CONSUMABLE" or "SUBSCRIPTION"
	 */
	public void setType(String type) {
		_type = type;
	}

	public void setPrice(float price) {
		_price = price;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		_smallIconUrl = smallIconUrl;
	}

	/**
	 * @return the entry of this product in the config file (the sku is its key, not a field)
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject item = new JSONObject();
		// Unset strings are null, and org.json's put with a null value removes the key, so those
		// keys are left out.
		item.put("itemType", _type);
		// The float is widened to double, so the written number can show float rounding, for
		// example 0.99f as about 0.9900000095.
		item.put("price", (double) _price);
		item.put("title", _title);
		item.put("description", _description);
		item.put("smallIconUrl", _smallIconUrl);
		return item;
	}
}
