package com.ralvavan.vending.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Google billing manager: hands purchases to BillingService and keeps signed purchase data in
 * SharedPreferences until validation answers, so it can be resent later.
 */
public class AFGoogleInAppBillManager extends AFInAppManager implements BillingService.PurchaseInitiatedListener {
	
	private static final String TAG = "AFInApp";
	
	private static final String AVE_PENDING_VALIDATION_SAVE = "AFAveDataFile";
	/**
	 * Stored values use keys "<AFPendingBillData>1", "<AFPendingBillData>2", ... with no gaps;
	 * every loop below stops at the first missing or empty key.
	 */
	private static final String PV_DATA_HEADER = "<AFPendingBillData>";
	/**
	 * Each stored value is "signature<separator>purchaseData"; the purchase data must not contain
	 * this marker, or split gives more than two parts and the entry is skipped.
	 */
	private static final String PV_DATA_SEPARATOR = "<separator>";
	
	private CustomPurchaseObserver mPurchaseObserver;

	private BillingService mBillingService;
	
	/**
	 * Static and shared by all managers; initHandlers must run before the constructor, otherwise
	 * the observer gets a null Handler.
	 */
	private static Handler mHandler;
	
	private Context _mContext;
	
	public AFGoogleInAppBillManager(Context c, AFInAppValidator validator){
		super(c, validator);
		_mContext = c;
		
		// Registered with ResponseHandler so billing and validation callbacks reach this manager.
		mPurchaseObserver = new CustomPurchaseObserver(c, mHandler);
		
		mBillingService = new BillingService();
	    mBillingService.setContext(_mContext);
	    mBillingService.setValidator(_validator);
	    mBillingService.setInitPurchaseListener(this);
	    
	    ResponseHandler.register(mPurchaseObserver);
	}
	
	public static void initHandlers(){
		mHandler = new Handler();
	}
	
	public AFInAppManagerFactory.InAppStoreProfile getInAppStoreProfile(){
		return AFInAppManagerFactory.InAppStoreProfile.GOOGLE;
	}
	
	public AFInAppValidator getValidator(){
		return mBillingService.getValidator();
	}

	/**
	 * Request if in app billing is supported (checkBillingSupported)**/
	public void requestIsBillingSupported(){
		
			if(mBillingService.getValidator().shouldSupportInnApp())
			{
				mBillingService.checkBillingSupported();
			}
				
		
	}
	
	/**
	 * @return true if getItemData is supported*/
	public boolean isItemDataSupported(){
		return false;
	}
	
	/**
	 * Request for the items (not supported, does nothing)
	 * @param productId : productIds you want to get the datas*/
	public void requestItemData(Set<String> productId){
	}
	
	/**
	 * Check if there are some pending ave validation...**/
	public void checkPendingValidations(){
		Thread checkValidations = new Thread(new Runnable(){

			@Override
			public void run() {
				SharedPreferences sp = _mContext.getSharedPreferences(AVE_PENDING_VALIDATION_SAVE, Context.MODE_PRIVATE);
				
				ArrayList<String[]> pendingValidation = new ArrayList<String[]>();
				
				// Keys start at 1, not 0.
				int count = 1;
				String pvData = sp.getString(PV_DATA_HEADER + count, "");
				while(!pvData.equals("")){
					// A value holding only the separator means the signature and data were both
					// empty; it is stepped over, but the scan goes on.
					if(!pvData.equals(PV_DATA_SEPARATOR))
					{
						String[] pv = pvData.split(PV_DATA_SEPARATOR);
						pendingValidation.add(pv);
					}
					count++;
					pvData = sp.getString(PV_DATA_HEADER + count, "");
				}
				
				// Resent newest first, from the highest key down.
				for(int i = pendingValidation.size()-1; i>=0; i--)
				{
					String[] pv = pendingValidation.get(i);
					// pv[0] is the signature and pv[1] the data, so they are passed in swapped
					// order.
					if(pv.length == 2)
						mBillingService.sendAveValidPurchase(pv[1], pv[0]);
				}
				
			}
			
		});
		checkValidations.setPriority(Thread.NORM_PRIORITY - 1);
		checkValidations.start();
	}
	
	/**
	 * Save a pending validation in the SharedPreferences (skipped when there are no orders)
	 * @param purchaseData data information
	 * @param datasSigned datas signature*/
	private void savePendingValidation(String purchaseData, String datasSigned){
		// Purchase data with an empty orders array has nothing to validate and is not stored.
		if(!purchaseData.contains("\"orders\":[]")){
			SharedPreferences sp = _mContext.getSharedPreferences(AVE_PENDING_VALIDATION_SAVE, Context.MODE_PRIVATE);
			
			// Finds the first free key; with keys 1..3 taken, the new entry goes under key 4.
			int count = 1;
			String pvData = sp.getString(PV_DATA_HEADER + count, "");
			while(!pvData.equals("")){
				count++;
				pvData = sp.getString(PV_DATA_HEADER + count, "");
			}
			
			SharedPreferences.Editor prefEdit = sp.edit();
			prefEdit.putString(PV_DATA_HEADER + count, datasSigned +  PV_DATA_SEPARATOR + purchaseData);
			prefEdit.commit();
		}
	}
	
	/**
	 * Erase pending validation on the SharedPreferences
	 * @param productId productId of the validated purchase (entries without orders are erased too)*/
	private void erasePendingValidation(String productId){
		SharedPreferences sp = _mContext.getSharedPreferences(AVE_PENDING_VALIDATION_SAVE, Context.MODE_PRIVATE);
		
		ArrayList<String[]> pendingValidation = new ArrayList<String[]>();
		
		SharedPreferences.Editor prefEdit = sp.edit();
		
		int count = 1;
		String pvData = sp.getString(PV_DATA_HEADER + count, "");
		// The editor blanks every key it reads, plus the first empty one after them, so once
		// committed the stored list is cleared before it is rewritten without gaps.
		prefEdit.putString(PV_DATA_HEADER + count, "");
		while(!pvData.equals("")){
			String[] pv = pvData.split(PV_DATA_SEPARATOR);
			pendingValidation.add(pv);
			
			count++;
			pvData = sp.getString(PV_DATA_HEADER + count, "");
			prefEdit.putString(PV_DATA_HEADER + count, "");
		}
		
		prefEdit.commit();
		
		for(int i = 0; i<pendingValidation.size(); )
		{
			String[] pv = pendingValidation.get(i);
			
			// Drops entries whose data contains this product id as a prefix, and entries with
			// empty orders; a productId "book" also matches "book2".
			if(pv.length == 2 && (pv[1].contains("\"productId\":\"" + productId) || pv[1].contains("\"orders\":[]")))
				pendingValidation.remove(i);
			else
				i++;
		}
		
		prefEdit = sp.edit();
		int newCount = 1;
		// Renumbered from 1, so the keys stay gapless for the scans above.
		for(int i = 0; i<pendingValidation.size(); i++)
		{
			String[] pv = pendingValidation.get(i);
			if(pv.length == 2)
				prefEdit.putString(PV_DATA_HEADER + newCount++, pv[0] + PV_DATA_SEPARATOR + pv[1]);
		}
		prefEdit.commit();
	}
	
	/**
	 * Purchase an in app item
	 * @param productId productId to identify the item in app*/
	public void purchase(String productId){
		purchase(productId, null, null);
	}
	

	
	/**
	 * Purchase an in app item
	 * @param productId productId to identify the item in app
	 * @param type (subscription or inapp)*/
	public void purchase(String productId, String type){
		purchase(productId, type, null);
	}

	  /**
		 * Request a purchase for the given sku.
		 * @param developperPayload payload sent as JSON with the request, may be null
		 */
	public void purchase(String productId, String inAppType, HashMap<String, String> developperPayload){
		
		// A purchase result has nowhere to go without a listener, so this fails at once instead of
		// later.
		if(_inAppBillingListener == null){
			throw new NullPointerException("AFInAppBillManager : listener has never been set when request for purchase");
		}
		
		if(_isTesterMode){
			Log.w("GoogleInApp", "In App Billing, google play test mode : sku will be replaced by : 'android.test.purchased'");
			// Test mode always buys Google's static test product, whatever was asked for.
			productId = "android.test.purchased";
			
			if("subs".equals(inAppType)){
				_inAppBillingListener.warning("Google in App, Tester Mode can't valid subscriptions!");
			}
		}

		String finalDevPayload = null;
		if(developperPayload != null){
			// The payload map is sent as one JSON object string, for example {"user":"7"}.
			finalDevPayload = new JSONObject(developperPayload).toString();
		}

		String type = inAppType;
		
		// The test product is always bought as "inapp", even when "subs" was requested.
		if(type == null || productId.equals("android.test.purchased"))
			type = "inapp";
		
	    boolean requestStart = mBillingService.requestPurchase(productId, type, finalDevPayload);
	    
	    // A false result is only logged; the listener gets no callback.
	    if(!requestStart){
	    	Log.e(TAG, "can't request purchase,  is in App billing supported ?");
	    }
	}

	/**
	 * Callback when the purchase Request is accepted
	 * @param sku : sku or " " if the manager has to request for a new one
	 * @param requestId : request Id*/
	@Override
	public void onPurchaseInitiated(String sku, String requestId) {
		// A sku of " " asks the manager to request a new one.
		performPurchaseInitiated(sku, requestId);
	}
	


	/**
	 * Sends BillingService callbacks to the manager and keeps the pending-validation store in step
	 * with them.
	 */
	private class CustomPurchaseObserver extends PurchaseObserver{

	    
	    public CustomPurchaseObserver(Context context, Handler handler){
	    	super(context, handler);
	    }
		
	    @Override
	    public void onBillingSupported(boolean supported) {
	    	mBillingService.getValidator().onStoreAvailabilityChange(AFGoogleInAppBillManager.this, supported);
	    }

		@Override
		public void onPurchaseStateChange(int purchaseState, String data, String datasSigned) {
			Log.i(TAG, "onPurchaseStateChange : save pending validation.");
			// Stored before the validation result comes back, so the data survives if the app
			// stops and checkPendingValidations can resend it.
			savePendingValidation(data, datasSigned);
		}

		@Override
		public void onPurchaseAveValidated(String productId) {
			Log.e(TAG, "onPurchaseAveValidated");
			// The entry is erased before the listener is told, whatever the outcome.
			erasePendingValidation(productId);
			performPurchaseValidated(productId);
		}

		@Override
		public void onPurchaseAveNOTValidated(String productId) {
			Log.e(TAG, "onPurchaseAveNOTValidated");
			erasePendingValidation(productId);
			performPurchaseNOTValidated(productId, "Validation Error.");
		}


		public void onPurchaseAveError(String productId, String error) {
			Log.e(TAG, "onPurchaseAveError");
			erasePendingValidation(productId);
			performPurchaseNOTValidated(productId, error);
		}
	    
	    @Override
	    public void onServiceConnected(BillingService service){
	    	// The connected service may be a different instance from mBillingService, so the
	    	// validator and listener are set on it again.
	    	service.setValidator(_validator);
	    	service.setInitPurchaseListener(AFGoogleInAppBillManager.this);
	    }

	    @Override
	    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {

	    	Log.d(TAG, request.mProductId + ": " + responseCode);
	    	// RESULT_OK only means the request reached the server; the result comes later through
	    	// onPurchaseStateChange.
	    	if (responseCode == Consts.ResponseCode.RESULT_OK) {
	            Log.i(TAG, " Purchase was successfully sent to server.");
	    	} 
	    	else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {

	    		Log.i(TAG, "User canceled purchase.");
	    		performPurchaseRequestNOTSend(request.mProductId, "RESULT_USER_CANCELED");
	    	} 
	    	else {
	    		Log.i(TAG, "Purchase failed.");
	    		performPurchaseRequestNOTSend(request.mProductId, "FAILED");
	    	}
	    }

	    @Override
	    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
	        Consts.ResponseCode responseCode) {
	    	if (responseCode == Consts.ResponseCode.RESULT_OK) {
	    		Log.d(TAG, "completed RestoreTransactions request");
	    	} 
	    	else {
	    		Log.d(TAG, "RestoreTransactions error: " + responseCode);
	    	}
	    }
	}

	/**
	 * Can restore transaction is not supported for the moment
	 * @return always false */
	@Override
	public boolean canRestoreTransactions() {
		return false;
	}
	
    /**
	 * Request a list of all the products that have been bought**/
	@Override
	public void restoreTransactions() {
		mBillingService.restoreTransactions();
	}
	
	/**
	 * (DEBUG) run a validation request on the given data
	 * @param data : data to valid
	 * @param signature : signature of data*/
	@Override
	public void runTest(String data, String signature){
		// "42" is the request id for this debug validation.
		mBillingService.getValidator().requestShouldBeValidated("42", data, signature);
	}

}
