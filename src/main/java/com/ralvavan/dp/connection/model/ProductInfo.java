/*
 * Describes a purchasable product parsed from an API map: identifiers, store SKU, label,
 * issue-type filters and subscription interval. When the map's kind resolves to a subscription,
 * the constructor recurses into its subscriptions entry and builds a child ProductInfo for each
 * one, so a subscription becomes a tree of products. Non-subscription products keep a null child
 * list unless setSubscriptionProducts assigns one.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.dp.connection.ConnectionGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProductInfo {

	/**
	 * Product kind (if the product is a subscription or an issue product)
	 */
	private ConnectionGlobals.ProductKind _productKind;

	/**
	 * Product identifier.
	 */
	private String _productId;

	/**
	 * Type of issue purchase concerned.
	 */
	private String _typeOfIssue;

	/**
	 * Type of product.
	 */
	private String _type;

	/**
	 * Unique product identifier in the application store.
	 */
	private String _sku;

	/**
	 * Label of the product.
	 */
	private String _label;

	/**
	 * Lists the types of issue for which the subscription can be applied.
	 */
	private List<String> _typeOfIssueFiltered;

	/**
	 * Subscription interval (annual, monthly, quarterly, etc...) .
	 */
	private String _subscriptionInterval;
	
	/**
	 * Underlying products.
	 */
	private List<ProductInfo> subscriptionProducts;

	/**
	 * Create a ProductInfo object from data.
	 * @param info : the data as map.
	 */
	public ProductInfo(HashMap<String, Object> info) {
		
		// The map must not be null; all string fields are plain casts, so absent keys leave nulls
		// and non-String values throw ClassCastException.
		_productId = (String) info.get("id");
		_typeOfIssue = (String) info.get("typeOfIssue");
		_type = (String) info.get("type");
		// The store SKU is read from the object key, not from a key named sku.
		_sku = (String) info.get("object");
		_label = (String) info.get("label");
		_typeOfIssueFiltered = (List<String>) info.get("typeOfIssueFiltered");
		_subscriptionInterval = (String) info.get("interval");
		_productKind = ConnectionGlobals.ProductKind.getProductKind((String) info.get("kind"));
		
		// Only a Subscription kind gets a child list; for any other kind subscriptionProducts
		// stays null, which is what getSubscriptionProducts then reports.
		if (_productKind == ConnectionGlobals.ProductKind.Subscription) {
			
			// Created before looking at subscriptions, so a subscription without that key still
			// ends up with an empty, non-null list.
			subscriptionProducts = new ArrayList<ProductInfo>();
			
			ArrayList<HashMap<String, Object>> products = (ArrayList<HashMap<String, Object>>) info.get("subscriptions");
			if (products != null) {
				for (int i = 0; i < products.size(); i++) {
					// Each element is a wrapper map whose product entry holds the real data; two
					// wrappers, for example, yield two children, each parsed by this same
					// constructor. A wrapper without a product entry passes null, and the nested
					// get then throws NullPointerException.
					subscriptionProducts.add(new ProductInfo((HashMap<String, Object>) products.get(i).get("product")));
				}
			}
		}
	}
	
	/**
	 * Get the type of the product. 
	 * @return the type of the product.
	 */
	public ConnectionGlobals.ProductKind getProductKind() {
		return _productKind;
	}
	
	/**
	 * Get the id of the product.
	 * @return the id of the product.
	 */
	public String getProductId() {
		return _productId;
	}
	/**
	 * Get the type of issue of the purchase concerned.
	 * @return the type of issue of the purchase concerned.
	 */
	public String getTypeOfIssue() {
		return _typeOfIssue;
	}
	/**
	 * Get the type of product.
	 * @return the type of product.
	 */
	public String getType() {
		return _type;
	}
	/**
	 * Get the product identifier in the application store.
	 * @return the product identifier in the application store.
	 */
	public String getSku() {
		return _sku;
	}
	/**
	 * Get the product label.
	 * @return the product label.
	 */
	public String getLabel() {
		return _label;
	}
	/**
	 * List of types of issue for which the subscription can be applied.
	 * @return the list of types of issue for which the subscription can be applied.
	 */
	public List<String> getTypeOfIssueFiltered() {
		return _typeOfIssueFiltered;
	}
	/**
	 * Interval of the subscription (monthly, yearly etc.).
	 * @return the interval of the subscription (monthly, yearly etc.)
	 */
	public String getSubscriptionInterval() {
		return _subscriptionInterval;
	}
	
	/**
	 * Set the list of subscription underlying products.
	 * @param subscriptionProducts
	 * 		The underlying products
	 */
	public void setSubscriptionProducts(List<ProductInfo> subscriptionProducts) {
		// Replaces the list wholesale, even on non-subscription products; the list passed in is
		// kept as is rather than copied.
		this.subscriptionProducts = subscriptionProducts;
	}
	
	/**
	 * Get the products associated with a subscription.
	 * @return the list of products can be null if the product is not a subscription.
	 */
	public List<ProductInfo> getSubscriptionProducts() {
		return subscriptionProducts;
	}
}
