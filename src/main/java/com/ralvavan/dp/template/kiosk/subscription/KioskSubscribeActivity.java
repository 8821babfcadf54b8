/*
 * Shows the subscription families of the first kiosk title in a sectioned list and lets the user
 * subscribe to an offer. Creation starts a background thread that collects and sorts the families.
 * The thread hands them to the UI thread to build one section per family, then asks the controller
 * for the user's subscriptions. A shared TouchLocker counts pending work: each request locks it,
 * the matching callback or UI step unlocks it, and its state changes drive the spinner. Subscribe
 * clicks go to the controller, whose success or failure callbacks re-enable the screen and report
 * the outcome.
 */
package com.ralvavan.dp.template.kiosk.subscription;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.template.kiosk.activities.KioskBaseDialogActivity;
import com.ralvavan.dp.template.kiosk.utils.TouchLocker;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.stats.R;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.SectionedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class KioskSubscribeActivity extends KioskBaseDialogActivity 
										implements View.OnClickListener , View.OnTouchListener,  
										KioskKitSubscriptionListener , AdapterView.OnItemClickListener, 
										TouchLocker.TouchLockListener
{
	private final static String TAG = "SubscribeActivity";

	Button 					closeButton;
	ListView				contentListView;
	
	KioskKitController 		_kkControl;
	TouchLocker			_spinnerDisplay;
    UserData				_userData = null;
    SectionedAdapter		mySectionedAdapter;
    /**
     * Maps each subscription family to the offers shown in its section; it is cleared and refilled
     * on every refreshList call.
     */
    private Hashtable<Product, List<Product>> contentProducts;
    /**
     * The sorted families from the loading thread, kept so that a successful subscription can
     * rebuild the list without reloading.
     */
    private List<Product> loadedList;
    /**
     * Holds one adapter per family, created the first time the family is seen and reused on later
     * refreshes.
     */
    private Hashtable<Product, AFGenAdapter<Product>> productAdapters;
    
    String				titleID = null;
    /**
     * Set by the loading thread when it starts; while it is true, onResume skips its own
     * subscription request and lock reset.
     */
    public boolean		loading = false;
	
	// /////////////////////////////////////////////////////
	//  Activity business
	// /////////////////////////////////////////////////////

	/**
	 * Activity creation callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.subscriptions); 
		_kkControl = KioskKitController.getInstance(this);
		contentProducts = new Hashtable<Product, List<Product>>();
		productAdapters = new Hashtable<Product, AFGenAdapter<Product>>();
		
        _userData = new UserData(this);
        
        // Assumes the controller has at least one title; an empty list throws
        // IndexOutOfBoundsException here.
        titleID = _kkControl.getTitles().get(0).getId();
        
		_spinnerDisplay = TouchLocker.getInstance();
		_spinnerDisplay.setListener(this);
		// The locker comes from getInstance, and clearing its count here keeps locks taken before
		// this screen from holding the spinner on.
		_spinnerDisplay.resetLockCount();
		
	
		super.onCreate(savedInstanceState);
		
		populateProducts();
	}
	
	private void populateProducts(){
		// Taken before the thread starts; the thread's UI-thread step releases it once the list is
		// built.
		_spinnerDisplay.lock();
		new ProductLoadingThread().start();
	}

	/**
	 * Activity resume callback.
	 */
	@Override
	protected void onResume() {

		_kkControl.addKioskKitSubscriptionListener(this);
		
		// When loading is set, the loading thread issues the subscription request itself, so this
		// branch avoids a second request and lock.
		if (!loading){
			_spinnerDisplay.resetLockCount();
			refreshOwnedProduct();
		}
		refreshUI();
		super.onResume();
	}

	
	private void refreshOwnedProduct(){	
		// Each call takes one lock that onSubscritionsUpdated releases; the call runs on whichever
		// thread invokes it, including the loading thread.
		_spinnerDisplay.lock();
		Log.w(TAG, "requestUserSubscriptionsForTitleId ... " );
		_kkControl.requestUserSubscriptionsForTitleId(titleID);
	}
	
	@Override
	protected void buildUI(){
		setContentView(com.ruizimag.ruizi2013.R.layout.subscription_layout);
		
		closeButton = (Button)findViewById(com.ruizimag.ruizi2013.R.id.close_button);
		closeButton.setOnClickListener(this);
		
		contentListView = (ListView) findViewById(com.ruizimag.ruizi2013.R.id.content_list);
		contentListView.setDivider(null);
		
		mySectionedAdapter = new SectionedAdapter(){
				@Override
				protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				        // Recycled views are reused only when they are TextViews; otherwise a new
				        // header is built with 25 dip side padding and a 46 dip height.
				        if(convertView ==null || !(convertView instanceof TextView)){
				        	int horizPadding = Pixels.convertDipsToPixels(KioskSubscribeActivity.this, 25);
				        	 convertView = new TextView(KioskSubscribeActivity.this);
				        	 convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(KioskSubscribeActivity.this, 46)));
					         convertView.setBackgroundResource(com.ruizimag.ruizi2013.R.drawable.subscription_section_background);
					         // An alpha of 100 out of 255 makes the section background partly
					         // transparent.
					         convertView.getBackground().setAlpha(100);
					         ((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
					         ((TextView)convertView).setPadding(horizPadding, 0, horizPadding, 0);
					         ((TextView)convertView).setTypeface(Typeface.DEFAULT_BOLD);
					         ((TextView)convertView).setTextSize(14f);
					         
					      }
					      ((TextView)convertView).setText(caption);
				        return(convertView);
				    }
			};
		contentListView.setAdapter(mySectionedAdapter);
		contentListView.setOnItemClickListener(this);
	    
		super.buildUI();
	}
	

	protected void refreshUI()
	{
		// interfaceEnable belongs to the base class; this copies its value onto the list and the
		// close button.
		contentListView.setEnabled(interfaceEnable);
		closeButton.setEnabled(interfaceEnable);
	}
	
	private void refreshList(List<Product> result){
		
		contentProducts.clear();
		for (Product p : result) {
			List<Product> productList = p.getSubscriptions();
			
			Product validProduct = null;
			// Each offer's subscribed flag is rewritten from the locally stored user data, both
			// true and false, on every refresh.
			for (Product subscription : productList) {
				if (_userData.isSubscriptionValid(subscription.getId())){
					subscription.setSubscribed(true);
					validProduct = subscription;
				} else {
					subscription.setSubscribed(false);
				}
	    	}
			// keep only the currently valid subscription in the family
			if (validProduct != null){
				// With three offers where the second and third are valid, the last match wins and
				// the section shows only the third; with none valid, the full list stays.
				productList.clear();
				productList.add(validProduct);
			}
			
			contentProducts.put(p, productList);
			// Only the first call for a family creates an adapter, bound to that call's list;
			// later calls reuse it.
			if (productAdapters.get(p) == null){
				productAdapters.put(p, new AFGenAdapter<Product>(this, productList, SubscriptionListItem.class));
			}
		}
		mySectionedAdapter.clearSections();
		// Sections follow Hashtable enumeration order, which need not match the sorted order of
		// the input.
		Enumeration<Product> keys = contentProducts.keys(); 
    	while (keys.hasMoreElements()) {
    		Product key = keys.nextElement();
    		mySectionedAdapter.addSection(key.getLabel(), productAdapters.get(key));
		}
    	mySectionedAdapter.notifyDataSetChanged();
    	contentListView.invalidate();
	}

	@Override
	protected void onPause() {
	// After this, controller callbacks are not delivered to this screen until onResume registers
	// it again.
	_kkControl.removekioskKitSubscriptionListener(this);
		
		super.onPause();
	}

	public void onClick(View v) {
		if(v == closeButton){
			setResult(RESULT_CANCELED);
			finish();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked row is taken to be a SubscriptionListItem, whose model is the offer it
		// displays.
		Product subscribeP = ((SubscriptionListItem)arg1).getModel();

		if (!subscribeP.isSubscribed()){
			ConnectionError error = _kkControl.subscribeForProduct(subscribeP);
			// NoError only means the request was started; the lock and the disabled interface stay
			// until onSubscriptionSuccess or onSubscriptionFailed.
			if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
				_spinnerDisplay.lock();
				interfaceEnable = false;
				refreshUI();
			} else {
				DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error), error.getMessage(), null);
			}
		} else {
			requestCancel(subscribeP);
		}
	}
	
	private void requestCancel(Product subscribeP){
		
	}
	
	// ////////////////////////////////////////////////
	//    Kioskkit listener
	@Override
	public void onSubscriptionFailed(KioskKitController controller, ConnectionError error) {
		Log.w(TAG, "onSubscriptionFailed ... " );
		_spinnerDisplay.unlock();
		if(!isFinishing()){
			DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error), error.getMessage(), null);
		}
		setInterfaceEnable(true);
	}

	@Override
	public void onSubscriptionSuccess(KioskKitController controller) {
		Log.w(TAG, "onSubscriptionSuccess ... " );
		// Re-marks the previously loaded families against the updated user data, so the new offer
		// shows as subscribed.
		refreshList(loadedList);
		_spinnerDisplay.unlock();
		interfaceEnable = true;
		refreshUI();

		if(!isFinishing()){
			// The store-name placeholder is replaced with the current in-app store's display name,
			// and closing the dialog returns RESULT_OK and finishes the screen. No dialog is shown
			// once the activity is finishing.
			DialogUtils.showSimpleDialog(this, com.ruizimag.ruizi2013.R.drawable.afdptek_ic_dialog_account, getResources().getString(R.string.subscriptions), getResources().getString(R.string.subscription_suceeded__it_will_be_renewed_automatically__you_can_change_your_subscription_on_your_itunes_account_settings).replace("-AppStoreName-", AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget().getDisplayName()),new Runnable() {

				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
					
				}
			});
		}
	}

	@Override
	public void onSubscritionsUpdated(KioskKitController controller) {
		Log.w(TAG, "onSubscritionsUpdated ... " );
		// Releases the lock taken by refreshOwnedProduct.
		_spinnerDisplay.unlock();
		refreshUI();
	}
	
	private class ProductLoadingThread extends Thread{
		@Override
		public void run() {
			loading = true;
			Title currentTitle = _kkControl.getTitles().get(0);
			final List<Product> subscriptionFamilies  = new ArrayList<Product>();
			List<Product> allProducts = currentTitle.getProducts();
			for (Product p : allProducts) {
				
				List<Product> subscriptions = p.getSubscriptions();
				// Keeps only products of kind Subscription that carry at least one offer; other
				// products never get a section.
				if (p.getKind() == ConnectionGlobals.ProductKind.Subscription && subscriptions != null && !subscriptions.isEmpty()){
					subscriptionFamilies.add(p);
				}
			}
			// Relies on the natural ordering of Product.
			Collections.sort(subscriptionFamilies);
			// Adapters and views are updated on the UI thread, so the sorted result is posted
			// there.
			KioskSubscribeActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					KioskSubscribeActivity.this._spinnerDisplay.unlock();
					loadedList = subscriptionFamilies;
					refreshList(subscriptionFamilies);
				}
			});
			// Runs on this background thread right after posting, so the subscription request can
			// reach the controller before the posted list update has run.
			refreshOwnedProduct();
		}
	};
	

	@Override
	public void onTouchLockStateChanged(boolean isLocked) {
		// Lock changes can come from the loading thread, so the spinner update is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setSpinnerVisibility(isLocked);
			}
		});
	}
}
