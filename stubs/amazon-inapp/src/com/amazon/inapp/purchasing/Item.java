/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: a product of the store's catalog, as item data requests return it.
 */
package com.amazon.inapp.purchasing;

public final class Item {

	/**
	 * The kinds of product, as the SDK tester's config file names them.
	 */
	public enum ItemType {
		CONSUMABLE,
		ENTITLED,
		SUBSCRIPTION
	}

	private final String _sku;
	private final ItemType _itemType;
	private final String _price;
	private final String _title;
	private final String _description;
	private final String _smallIconUrl;

	Item(String sku, ItemType itemType, String price, String title, String description, String smallIconUrl) {
		_sku = sku;
		_itemType = itemType;
		_price = price;
		_title = title;
		_description = description;
		_smallIconUrl = smallIconUrl;
	}

	public String getSku() {
		return _sku;
	}

	public ItemType getItemType() {
		return _itemType;
	}

	public String getPrice() {
		return _price;
	}

	public String getTitle() {
		return _title;
	}

	public String getDescription() {
		return _description;
	}

	public String getSmallIconUrl() {
		return _smallIconUrl;
	}
}
