/*
 * Holds a product as a store integration fills it in: the sku is fixed at construction and the
 * other fields are set one by one. Only the sku and the price can be read back.
 */
package com.ralvavan.inappgeneric.model;

/**
 * Store-independent description of a product, as a store answers an item data request: the sku
 * with its title, description, price and icon.
 */
public class ItemData {

	private String _sku;
	private String _title;
	private String _description;
	/**
	 * The price as the store gives it, without currency.
	 */
	private String _price;
	private String _iconUrl;

	public ItemData(String sku) {
		_sku = sku;
	}

	public String getSku() {
		return _sku;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getPrice() {
		return _price;
	}

	public void setPrice(String price) {
		_price = price;
	}

	public void setIconUrl(String iconUrl) {
		_iconUrl = iconUrl;
	}
}
