/*
 * Text row for the test activity's list; updateModel replaces the whole text with label, SKU and
 * id, as in "Label sku (id)", so a reused row shows only its new product.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Row of the {@link KioskKitTestActivity} showing one stored {@link Product}.
 */
public class ProductItem extends TextView implements AFIGenItem<Product> {

	public ProductItem(Context context) {
		super(context);
	}

	@Override
	public void updateModel(Product product) {
		setText(product.getLabel() + " " + product.getSku() + " (" + product.getId() + ")");
	}
}
