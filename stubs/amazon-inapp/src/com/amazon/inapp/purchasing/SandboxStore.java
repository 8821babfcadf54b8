/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no package
 * registry serves: the sandbox store behind PurchasingManager. Its catalog is the SDK tester's config
 * file (amazon.sdktester.json on external storage: sku -> {itemType, price, title, description,
 * smallIconUrl}), the file the app's tester mode writes. Its customer does not pay: a purchase fails
 * unless a test has called payNextPurchase() first. Paid entitlements and subscriptions are kept
 * while the process runs and returned by purchase updates requests.
 */
package com.amazon.inapp.purchasing;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class SandboxStore {

	static final String CONFIG_FILE_NAME = "amazon.sdktester.json";
	static final String USER_ID = "sandbox-customer";

	private static final SandboxStore sInstance = new SandboxStore();

	private final List<Receipt> _receipts = new ArrayList<Receipt>();
	private boolean _payNextPurchase = false;

	private SandboxStore() {
	}

	public static SandboxStore getInstance() {
		return sInstance;
	}

	/**
	 * The customer pays the next purchase request (one only).
	 */
	public synchronized void payNextPurchase() {
		_payNextPurchase = true;
	}

	synchronized PurchaseResponse purchase(String requestId, String sku) {
		Item item = readCatalog().get(sku);
		if (item == null)
			return new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);

		if (item.getItemType() != Item.ItemType.CONSUMABLE) {
			for (Receipt r : _receipts) {
				if (r.getSku().equals(sku))
					return new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null);
			}
		}

		if (!_payNextPurchase)
			return new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		_payNextPurchase = false;

		Receipt receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString());
		_receipts.add(receipt);
		return new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
	}

	/**
	 * @return the receipts of the entitlements and subscriptions bought from the offset on
	 */
	synchronized Set<Receipt> getEntitlements(Offset offset) {
		Set<Receipt> result = new LinkedHashSet<Receipt>();
		for (int i = offset.getPosition(); i < _receipts.size(); i++) {
			Receipt r = _receipts.get(i);
			if (r.getItemType() != Item.ItemType.CONSUMABLE)
				result.add(r);
		}
		return result;
	}

	/**
	 * @return the catalog entries of the skus that the catalog knows
	 */
	Map<String, Item> getItems(Set<String> skus) {
		Map<String, Item> catalog = readCatalog();
		Map<String, Item> result = new HashMap<String, Item>();
		for (String sku : skus) {
			if (catalog.containsKey(sku))
				result.put(sku, catalog.get(sku));
		}
		return result;
	}

	private static Map<String, Item> readCatalog() {
		Map<String, Item> catalog = new HashMap<String, Item>();
		File file = new File(Environment.getExternalStorageDirectory(), CONFIG_FILE_NAME);
		if (!file.exists())
			return catalog;
		try {
			JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			Iterator<String> skus = json.keys();
			while (skus.hasNext()) {
				String sku = skus.next();
				JSONObject entry = json.getJSONObject(sku);
				catalog.put(sku, new Item(sku, Item.ItemType.valueOf(entry.getString("itemType")), entry.getString("price"),
						entry.optString("title"), entry.optString("description"), entry.optString("smallIconUrl")));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return catalog;
	}
}
