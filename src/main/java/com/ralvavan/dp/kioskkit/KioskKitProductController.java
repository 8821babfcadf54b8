package com.ralvavan.dp.kioskkit;

import android.content.Context;

import com.ralvavan.dp.kioskkit.inapp.KKInAppValidatorFactory;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.model.ItemData;
import com.ralvavan.utils.StringUtils;

import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Shared singleton that formats product prices and refreshes them from the in-app store.
 */
public class KioskKitProductController implements AFInAppManager.ItemDataListener {
	
	private static KioskKitProductController _instance;
	
	private static final String UNDEFINED_PRICE_STRING = "";
	
	/**
	 * This method returns the shared instance of KioskKitProductController.
	 * 
	 * @return KioskKitProductController
	 */
	public static KioskKitProductController getInstance(){
		// Lazy creation is not synchronized, so two threads calling at once could each create an
		// instance.
		if (_instance == null){
			_instance = new KioskKitProductController();
		}
		return _instance;
	}
	
	/**
	 * This method returns the formated price.
	 * 
	 * @param c Context
	 * @param productId Product identifier
	 * @return Formated price, including the currency symbol of the default locale.
	 */
	public String getFormatedPriceForProduct(Context c, String productId){
		// Throws if no product has this identifier.
		String priceString = KioskKitController.getInstance(c).getProductWithId(productId).getPrice();
		
		if (StringUtils.isNullOrEmpty(priceString)){
			priceString = UNDEFINED_PRICE_STRING;
		}
		else {
			// Currency.getInstance throws when the default locale has no country, for example
			// plain "en".
			priceString = priceString + " " + Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
		}
		return priceString;
	}
	
	public String getFormatedPriceForProduct(Context c, Product product){
		String priceString = product.getPrice();
		
		if (!StringUtils.isNullOrEmpty(priceString)){
			priceString = priceString + " " + Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
		}
		else {
			priceString = UNDEFINED_PRICE_STRING;
		}
		return priceString;
	}
	
	
	/**
	 * This method will update the price of a list of products, using their sku.
	 * 
	 * @param c context
	 * @param ids Set of sku
	 */
	public void updateDataForProducts(Context c, Set<String> ids){
		// Prices are requested only when the store manager exists and supports item data;
		// otherwise nothing happens.
		AFInAppManager manager = AFInAppManagerFactory.getInstance().instantiateInAppManager(c, new KKInAppValidatorFactory());
		if (manager != null && manager.isItemDataSupported()){
			// This controller becomes the listener, so results arrive in onItemDataReceived.
			manager.setItemDataListener(this);
			manager.requestItemData(ids);
		}
	}
	
	
	/**
	 * Copies each received price onto the stored product with the matching sku and saves it;
	 * unknown skus are skipped.
	 */
	@Override
	public void onItemDataReceived(List<ItemData> itemsData) {
		for (int i = 0; i < itemsData.size(); i++) {
			ItemData data = itemsData.get(i);
			
			data.getPrice();
			
			// Passes a null context, so the controller must already exist from an earlier call
			// that supplied one.
			Product product = KioskKitController.getInstance(null).getProductWithSku(data.getSku());
			
			if (product != null){
				product.setPrice(data.getPrice());
				KioskKitController.getInstance(null).saveProduct(product);
			}
		}
	}
}
