/*
 * Row view for one subscription offer, reused by the list adapter for different products.
 * updateModel stores the product and switches the row between two states. The subscribed state
 * hides the price, shows the validity note and consumes touches. The offer state shows the
 * formatted price when prices can be retrieved.
 */
package com.ralvavan.dp.template.kiosk.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItemOptimized;
import com.ruizimag.ruizi2013.R;

public class SubscriptionListItem extends AFItemOptimized<Product>{

	TextView displayedText, displayedPrice;
	LinearLayout contenerLayout;
	LinearLayout contentLayout;
	TextView validDescription;
	private Product _model;

	public SubscriptionListItem(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the layout into this view itself and caches the child views so that updateModel
		// does not look them up again.
		inflater.inflate(R.layout.subcription_product_layout, this);
		displayedText = (TextView) findViewById(R.id.subscription_time_interval);
		displayedPrice = (TextView) findViewById(R.id.subscription_price);
		contenerLayout = (LinearLayout) findViewById(R.id.contener_layout);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		validDescription = (TextView) findViewById(R.id.valide_state_desc);
		// The store-name placeholder in the validity text is replaced once per view, using the
		// current in-app store target.
		validDescription.setText(validDescription.getText().toString().replace("-AppStoreName-", AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget().getDisplayName()));
	}

	@Override
	public void updateModel(Product model) {
		// Stored first so that getModel returns the product this row shows, which the activity
		// reads on click.
		setModel(model);
		displayedText.setText(model.getSubscriptionInterval());
		
		// Rows at the end of a section or alone in it get no background; the others use the item
		// background drawable.
		if (getItemTypePosition() == ItemPosition.Last || getItemTypePosition() == ItemPosition.Alone ){
			contenerLayout.setBackgroundDrawable(null);
			
		} else {
			contenerLayout.setBackgroundResource(R.drawable.subscription_item_background);
		}	
		
		if (model.isSubscribed()){
			// subscribed items swallow all touches
			displayedPrice.setVisibility(GONE);
			validDescription.setVisibility(VISIBLE);
			setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					return true;
				}
			});
			// A width of 0 with weight 1 lets the content take the remaining width. Its height
			// wraps the content here, while offer rows use a fixed 46 dip.
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1f));
		} else {
			displayedPrice.setText(KioskKitProductController.getInstance().getFormatedPriceForProduct(getContext(), model));
			// The price is hidden when prices cannot be retrieved, and shown otherwise.
			if (!KioskKitController.getInstance(getContext()).canRetrievePrices()){
				displayedPrice.setVisibility(GONE);
			} else {
				displayedPrice.setVisibility(VISIBLE);
			}
			validDescription.setVisibility(GONE);
			// Views are recycled, so a listener set while the row showed a subscribed product is
			// removed here; otherwise the row would keep swallowing touches.
			setOnTouchListener(null);
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(0, Pixels.convertDipsToPixels(getContext(), 46),1f));
		}
	}

	public void setModel(Product model) {
		_model = model;
	}

	public Product getModel() {
		return _model;
	}
}
