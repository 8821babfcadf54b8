/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: the proof of one purchase, identified by its purchase token.
 */
package com.amazon.inapp.purchasing;

public final class Receipt {

	private final String _sku;
	private final Item.ItemType _itemType;
	private final String _purchaseToken;

	Receipt(String sku, Item.ItemType itemType, String purchaseToken) {
		_sku = sku;
		_itemType = itemType;
		_purchaseToken = purchaseToken;
	}

	public String getSku() {
		return _sku;
	}

	public Item.ItemType getItemType() {
		return _itemType;
	}

	public String getPurchaseToken() {
		return _purchaseToken;
	}
}
