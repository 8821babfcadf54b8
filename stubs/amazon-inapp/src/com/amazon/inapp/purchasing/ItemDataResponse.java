/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: the answer to PurchasingManager.initiateItemDataRequest.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;

public final class ItemDataResponse {

	private final String _requestId;
	private final Map<String, Item> _itemData;

	ItemDataResponse(String requestId, Map<String, Item> itemData) {
		_requestId = requestId;
		_itemData = itemData;
	}

	/**
	 * @return the known products among the requested skus, keyed by sku
	 */
	public Map<String, Item> getItemData() {
		return _itemData;
	}
}
