package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.utils.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A database representation of a {@link ProductInfo} used by ormlite to put information of a 
 * product in database.
 * 
 *
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "Product")
public final class Product implements Serializable, Comparable<Product>{
	
	/**
	 * Column names used in the ormlite mapping. Queries that filter or order by a column should
	 * use these constants, so that renaming a column here keeps those queries in step.
	 */
	public static final String ID_FIELD_NAME = "id";
	public static final String TYPEOFISSUE_FIELD_NAME = "typeOfIssue";
	public static final String TYPEOFISSUEFILTER_FIELD_NAME = "typeOfIssueFiltered";
	public static final String TYPE_FIELD_NAME = "type";
	public static final String SKU_FIELD_NAME = "sku";
	public static final String LABEL_FIELD_NAME = "label";
	public static final String PRICE_FIELD_NAME = "price";
	public static final String SUBSCRIPTIONINTERVAL_FIELD_NAME = "subscriptionInterval";
	public static final String SUBSCRIPTIONS_FIELD_NAME = "subscriptions";
	public static final String SUBSCRIBEFAMILY_FIELD_NAME = "subscribe_family";
	public static final String KIND_FIELD_NAME = "kind";
	
	/**
	 * Kept fixed at 1 so that serialized Product instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ID of this Product.
	 */
	@DatabaseField(id = true, columnName = ID_FIELD_NAME, canBeNull = false)
	private String id;
	/**
	 * The type of content of the corresponding issue.
	 */
	@DatabaseField(columnName = TYPEOFISSUE_FIELD_NAME)
	private String typeOfIssue;
	/**
	 * The type of content allowed to be downloaded by this product.
	 */
	@DatabaseField(columnName = TYPEOFISSUEFILTER_FIELD_NAME)
	private String typeOfIssueFiltered;
	/**
	 * The type of the product.
	 */
	@DatabaseField(columnName = TYPE_FIELD_NAME)
	private String type;
	/**
	 * The SKU of the product.
	 */
	@DatabaseField(columnName = SKU_FIELD_NAME)
	private String sku;
	/**
	 * The label of this product.
	 */
	@DatabaseField(columnName = LABEL_FIELD_NAME)
	private String label;
	/**
	 * The price of the product.
	 */
	@DatabaseField(columnName = PRICE_FIELD_NAME)
	private String price;
	/**
	 * The duration of the subscription period.
	 */
	@DatabaseField(columnName = SUBSCRIPTIONINTERVAL_FIELD_NAME, canBeNull = true)
	private String subscriptionInterval;
	
	/**
	 * The corresponding title.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Title title;
	
	/**
	 * The subscriptions available for this product.
	 */
	@ForeignCollectionField(columnName = SUBSCRIPTIONS_FIELD_NAME)
	private ForeignCollection<Product> subscriptions;

	/**
	 * The subscriptions family related to this product.
	 * (needed to list all the subscriptions available related to a particular issue)
	 */
	@DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true, columnName = SUBSCRIBEFAMILY_FIELD_NAME)
	private Product subscriptionFamily;
	
	/**
	 * The product's kind.
	 */
	@DatabaseField(columnName = KIND_FIELD_NAME)
	private int kind;
	
	/**
	 * Create an empty product for the use of {@link ProductInfo}.
	 */
	public Product()
	{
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
	 * Allow to get the type of content of the corresponding issue.
	 * 
	 * @return a string containing the type of content.
	 */
	public String getTypeOfIssue() {
		return typeOfIssue;
	}

	/**
	 * Allow to define the type of content of the corresponding issue.
	 * 
	 * @param typeOfIssue the type of content.
	 */
	public void setTypeOfIssue(String typeOfIssue) {
		this.typeOfIssue = typeOfIssue;
	}

	/**
	 * @return the type of the product
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type of the product
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the SKU of the product
	 */
	public String getSku() {
		return sku;
	}

	/**
	 * @param sku the SKU of the product
	 */
	public void setSku(String sku) {
		this.sku = sku;
	}

	/**
	 * @return the label of the product
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label of the product
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the price of the product
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price the price of the product
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return the period of the subscription
	 */
	public String getSubscriptionInterval() {
		return subscriptionInterval;
	}

	/**
	 * @param subscriptionInterval the period of the subscription
	 */
	public void setSubscriptionInterval(String subscriptionInterval) {
		this.subscriptionInterval = subscriptionInterval;
	}
	
	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * @return the title to which this product belong.
	 */
	public Title getTitle() {
		return title;
	}

	/**
	 * @param title to associate to this product
	 */
	public void setTitle(Title title) {
		this.title = title;
	}
	
	/**
	 * Allow to define the type of content which can be downloaded via this product.
	 * 
	 * @param typeOfIssueFiltered type of content which can be downloaded via this product.
	 */
	public void setTypeOfIssueFiltered(String typeOfIssueFiltered) {
		this.typeOfIssueFiltered = typeOfIssueFiltered;
	}
	
	/**
	 * Allow to define the type of content which can be downloaded via this product
	 * giving on list of types.
	 * 
	 * @param typeOfIssueFiltered type of content which can be downloaded via this product.
	 */
	public void setTypeOfIssueFiltered(List<String> typeOfIssueFiltered) {
		this.typeOfIssueFiltered = StringUtils.arrayToCommaSeparatedString(typeOfIssueFiltered);
	}

	/**
	 * Allow to get the type of content which can be downloaded via this product.
	 * 
	 * @return the type of content which can be downloaded via this product.
	 */
	public String getTypeOfIssueFiltered() {
		return typeOfIssueFiltered;
	}

	/**
	 * Allow to get the type of content which can be downloaded via this product
	 * giving on list of types.
	 * 
	 * @return the type of content which can be downloaded via this product.
	 */
	public List<String> getTypeOfIssueFilteredList() {
		// Precondition: typeOfIssueFiltered must be set, because calling split on a null value
		// throws NullPointerException. The list setter joins with commas, so "a,b" yields [a, b],
		// and a value with no "," yields a single-element list.
		String[] types = this.typeOfIssueFiltered.split(",");

		// A new mutable list is built on each call, so callers can modify it without touching this
		// product.
		List<String> issueTypes = new ArrayList<String>();
		for (String s : types) {
			issueTypes.add(s);
		}
		return issueTypes;
	}

	/**
	 * @param kind the kind of product
	 */
	public void setKind(ConnectionGlobals.ProductKind kind) {
		// Only the integer code of the kind is stored, so the column holds a plain int. The kind
		// passed in must not be null.
		this.kind = kind.getProductKind();
	}

	/**
	 * Return the product kind.
	 * @return kind of product.
	 */
	public ConnectionGlobals.ProductKind getKind(){
		// Converts the stored integer back into a ProductKind. The result for an unknown code
		// depends on ProductKind.getProductKind.
		return ConnectionGlobals.ProductKind.getProductKind(kind);
	}

	/**
	 * @param subscriptionFamily the product containing the corresponding subscriptions.
	 */
	public void setSubscriptionFamily(Product subscriptionFamily) {
		this.subscriptionFamily = subscriptionFamily;
	}

	/**
	 * Allow to get the subscription family corresponding to this product.
	 * @return the product containing the corresponding subscriptions.
	 */
	public Product getSubscriptionFamily() {
		return subscriptionFamily;
	}

	/**
	 * @param subscriptions the list of the subscriptions related to this product.
	 */
	public void setSubscriptions(ForeignCollection<Product> subscriptions) {
		this.subscriptions = subscriptions;
	}
	
	/**
	 * Allow to get all the subscriptions related to the product.
	 * @return the list of all subscriptions related to this product.
	 */
	public List<Product> getSubscriptions() {
		// Copies the lazily loaded foreign collection into a fresh list. When the collection is
		// null, for example on a product not read from the database, the result is an empty list
		// rather than null.
		List<Product> productList = new ArrayList<Product>();
		if (subscriptions != null)
		{
			for (Product item : subscriptions)
			{
				productList.add(item);
			}
		}

		return productList;
	}
	
	/**
	 * Transform a {@link ProductInfo} into a {@link Product}.
	 * 
	 * @param productInfo The product info you want to transform into a product
	 * @param parentTitle the title of the product
	 * @return the corresponding product
	 */
	public static Product getProductFromProductInfo(ProductInfo productInfo, final Title parentTitle)
	{
		final Product product = new Product();
		// The id is the primary key and cannot be null, so it must hold a usable value before the
		// product is saved.
		product.setId(productInfo.getProductId());
		// A null id, an empty id or the literal string "null" all count as missing, and each gets
		// a generated id instead.
		if((StringUtils.isNullOrEmpty(product.getId()))
				|| (product.getId().equals("null")))
		{
			//Tablet Edition Behaviour : generate auto ID.
			product.setId(Product.getAutoId());
		}
		product.setLabel(productInfo.getLabel());
		product.setSku(productInfo.getSku());
		product.setSubscriptionInterval(productInfo.getSubscriptionInterval());
		product.setTitle(parentTitle);
		product.setType(productInfo.getType());
		product.setTypeOfIssue(productInfo.getTypeOfIssue());
		product.setTypeOfIssueFiltered(productInfo.getTypeOfIssueFiltered());
		product.setKind(productInfo.getProductKind());
		return product;
	}
	
	/**
	 * Allow to get incremented auto ID in order to implements product without
	 * ID like in tablet edition. 
	 * 
	 * @return The auto ID.
	 */
	public static String getAutoId()
	{
		// The counter is pre-incremented, so the first generated id is "auto1", then "auto2", and
		// so on. The counter is static and not persisted, so numbering starts again in every new
		// process.
		return "auto" + (++Product.autoIncrId);
	}
	
	/**
	 * Counter used to generate auto IDs for products without ID.
	 */
	private static int autoIncrId = 0;
	
	private boolean _subscribed;
	
	public void setSubscribed(final boolean subscribed)
	{
		this._subscribed = subscribed;
	}
	
	public boolean isSubscribed()
	{
		return this._subscribed;
	}

	@Override
	public int compareTo(Product another) {
		// Products are ordered by label using String.compareTo, which is case-sensitive. Both
		// labels must be non-null, or a NullPointerException is thrown.
		return this.label.compareTo(another.label);
	}
	
}
