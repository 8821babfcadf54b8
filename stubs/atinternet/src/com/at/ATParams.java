/*
 * Stand-in for the AT Internet tagging library (com.at: ATTag, ATParams), which no package
 * registry serves: the parameters of one hit, under their Xiti names (p page, s2 level 2, clic
 * click type, cmd order, idcart cart, st order status, roimt/mtht/mtttc/tax amounts, ...).
 * xt_sendTag queues the hit in ATTag.
 */
package com.at;

import java.util.LinkedHashMap;

public class ATParams {

	/**
	 * Kinds of click, with their Xiti code.
	 */
	public enum clicType {
		action("A"),
		download("T");

		private final String _code;

		clicType(String code) {
			_code = code;
		}
	}

	private final LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

	public ATParams() {
	}

	/**
	 * Sets a parameter by its Xiti name.
	 */
	public void put(String key, String value) {
		_params.put(key, value);
	}

	public void setPage(String page) {
		put("p", page);
	}

	public void setLevel2(String level2) {
		put("s2", level2);
	}

	public void setOrderId(String orderId) {
		put("cmd", orderId);
	}

	public void setCartId(String cartId) {
		put("idcart", cartId);
	}

	public void setNewCustomer(boolean newCustomer) {
		put("newcus", newCustomer ? "1" : "0");
	}

	public void setDelivery(String delivery) {
		put("dl", delivery);
	}

	public void setShippingCostWithoutTaxe(String costWithTaxes, String costWithoutTaxes) {
		put("fp", costWithTaxes);
		put("fpht", costWithoutTaxes);
	}

	public void setPaymentMethod(String paymentMethod) {
		put("mp", paymentMethod);
	}

	public void setPromotionCode(String promotionCode) {
		put("pcd", promotionCode);
	}

	public void setOrderPriceWithTaxes(String price) {
		put("mtttc", price);
	}

	public void setOrderPriceWithoutTaxes(String price) {
		put("mtht", price);
	}

	public void setOrderPrice(String price) {
		put("roimt", price);
	}

	public void setTaxes(String taxes) {
		put("tax", taxes);
	}

	public void setDiscountWithTaxes(String discountWithTaxes, String discountWithoutTaxes) {
		put("dsc", discountWithTaxes);
		put("dscht", discountWithoutTaxes);
	}

	/**
	 * @param status "1" created, "2" canceled, "3" validated
	 */
	public void setStatus(String status) {
		put("st", status);
	}

	/**
	 * A click named name, of the given type; level2, when not empty, is the click's level 2.
	 */
	public void xt_click(String level2, String name, clicType type) {
		if (level2 != null && level2.length() > 0) {
			put("s2", level2);
		}
		put("p", name);
		put("clic", type._code);
	}

	/**
	 * Queues the hit of these parameters; ATTag.sendNow sends it.
	 */
	public void xt_sendTag() {
		ATTag.queue(new LinkedHashMap<String, String>(_params));
	}
}
