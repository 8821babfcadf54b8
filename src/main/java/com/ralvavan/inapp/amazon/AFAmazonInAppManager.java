/*
 * Connects the generic in-app manager to the Amazon purchasing SDK and keeps a queue of purchase
 * receipts awaiting validation in shared preferences. The constructor builds an
 * AmazonPurchaseObserver, gives it the inner CustomPurchaseListener and the validator, then
 * replays the stored queue on a background thread. A successful Amazon purchase is first queued
 * through onPurchaseRespondedByAmazon and then validated. The validation result erases the
 * matching entry and is forwarded through the perform methods of the base class. Entries live
 * under keys made of the header plus a counter starting at 1, and every reader stops at the first
 * empty or absent key, so the numbering has to stay contiguous.
 */
package com.ralvavan.inapp.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class AFAmazonInAppManager extends AFInAppManager
{
	/**
	 * Private key to identify the entry to be stored when sending a validation
	 */
	private final static String PV_DATA_HEADER = "<AFPendingBillData>";
	/**
	 * Splits one stored entry into its two parts, so each entry reads as signature, separator,
	 * receipt JSON.
	 */
	private final static String PV_DATA_SEPARATOR = "<separator>";
	private static final String TAG = "AFInApp";

	/**
	 * Shared preferences file holding the pending validation queue; checkPendingValidations reads
	 * it, and savePendingValidation and erasePendingValidation write it.
	 */
	private static final String AVE_PENDING_VALIDATION_SAVE = "AFAveDataFile";

	private CustomPurchaseListener _purchaseListener;
	private Context _mContext;

	private AmazonPurchaseObserver _purchaseObserver;

	/**
	 * Created only when tester mode is switched on through setTesterMode; purchase uses it
	 * whenever _isTesterMode is set.
	 */
	private AFAmazonTesterAccess _testerAccess;

	public AFAmazonInAppManager(Context context, AFInAppValidator validator)
	{
		super(context, validator);
		_mContext = context;

		_purchaseListener = new CustomPurchaseListener();

		// checkPendingValidations reads the validator back from the observer, so setValidator has
		// to run before the replay below.
		_purchaseObserver = new AmazonPurchaseObserver(context);
		_purchaseObserver.setPurchaseListener(_purchaseListener);
		_purchaseObserver.setValidator(validator);
		checkPendingValidations();
	}

	@Override
	public AFInAppManagerFactory.InAppStoreProfile getInAppStoreProfile()
	{
		return AFInAppManagerFactory.InAppStoreProfile.AMAZON;
	}

	@Override
	public AFInAppValidator getValidator() {
		return _purchaseObserver.getValidator();
	}

	@Override
	public void requestIsBillingSupported() {
		// When the validator declines in-app support, no request is made and no availability
		// callback follows.
		if (_purchaseObserver.getValidator().shouldSupportInnApp()) {
			_purchaseObserver.requestBillingSupported();
		}
	}

	@Override
	public boolean isItemDataSupported() {
		return true;
	}

	@Override
	public void requestItemData(Set<String> skus) {
		// The observer clears its item data listener after one response, so it is set again for
		// every request.
		_purchaseObserver.setItemDataListener(_itemDataListener);
		PurchasingManager.initiateItemDataRequest(skus);
	}

	/**
	 * 	Used to launch auto-validation, should be called once validation listener is setted
	 *	This function check all Validation saved on phone.
	 * 	Called from the constructor.
	 */
	@Override
	public void checkPendingValidations(){

		// Reads the whole queue first, then asks the validator about each entry on a thread below
		// normal priority, so the constructor does not wait on preferences reads or validation.
		Thread checkValidations = new Thread( new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = _mContext.getSharedPreferences(AVE_PENDING_VALIDATION_SAVE, Context.MODE_PRIVATE);
				ArrayList<String[]> items = new ArrayList<String[]>();
				int i =1;
				// Keys run header1, header2 and so on; the scan stops at the first missing or
				// empty value.
				String data = sp.getString(PV_DATA_HEADER+i, "");
				while(!data.equals("")){
					// An entry holding only the separator is skipped; any other entry is split
					// into signature and JSON.
					if(!data.equals(PV_DATA_SEPARATOR)){
						String[] pv = data.split(PV_DATA_SEPARATOR);
						items.add(pv);
					}
					i++;
					data = sp.getString(PV_DATA_HEADER+i, "");
				}

				// Walks from the last stored entry back to the first. Only entries that split into
				// exactly two parts are validated, with request id "save-" plus the list index
				// (for example "save-0" for the first entry); the stored signature in item[0] is
				// not passed.
				for(int j=items.size()-1; j>=0;j--){
					String[] item = items.get(j);

					if(item.length == 2){
						_purchaseObserver.getValidator().requestShouldBeValidated("save-"+j, item[1], null);
					}
				}
			}
		});
		checkValidations.setPriority(4);
		checkValidations.start();
	}

	@Override
	public void setTesterMode(boolean isTesterMode) {
		super.setTesterMode(isTesterMode);
		if (isTesterMode) {
			_testerAccess = new AFAmazonTesterAccess(_mContext);
		}
	}

	/**
	 *	Used to save a pending Validation on the phone, will be launch later (autoValidation).
	 *	Do nothing if the JSON purchase data has an empty "orders" list
	 * @param dataJson JSON purchase data
	 * @param sign signature stored with the data
	 */
	private void savePendingValidation(String dataJson, String sign) {
		// Receipts whose JSON contains an empty orders array are not queued; the check is a plain
		// substring match on the serialized JSON.
		if (!dataJson.contains("\"orders\":[]")) {
			SharedPreferences sp = _mContext.getSharedPreferences(AVE_PENDING_VALIDATION_SAVE, Context.MODE_PRIVATE);
			int i = 1;
			String data = sp.getString(PV_DATA_HEADER + i, "");

			// Finds the first free slot: with entries at 1 and 2, the scan ends with i = 3 and the
			// new entry is written under header3.
			while(!data.equals("")){
				i++;
				data = sp.getString(PV_DATA_HEADER + i, "");
			}
			SharedPreferences.Editor prefEdit = sp.edit();
			// The signature comes first; the observer passes null for Amazon purchases, so the
			// stored text then begins with "null".
			prefEdit.putString(PV_DATA_HEADER+i, sign + PV_DATA_SEPARATOR + dataJson);
			prefEdit.commit();
		}
	}

	/**
	 * Rewrites the whole queue without the entries for productId: every existing slot is blanked,
	 * matching entries are dropped, and the remaining ones are renumbered from 1 so no gaps
	 * remain.
	 */
	private void erasePendingValidation(String productId){
		SharedPreferences sp = _mContext.getSharedPreferences(AVE_PENDING_VALIDATION_SAVE, Context.MODE_PRIVATE);
		ArrayList<String[]> items = new ArrayList<String[]>();
		SharedPreferences.Editor prefEdit = sp.edit();
		int i =1;
		String data = sp.getString(PV_DATA_HEADER+i, "");

		// Blanking uses the same editor as the scan, including the slot just after the last entry,
		// which was already empty.
		prefEdit.putString(PV_DATA_HEADER+i, "");
		while(!data.equals("")){
			String[] pv = data.split(PV_DATA_SEPARATOR);
			items.add(pv);
			i++;
			data = sp.getString(PV_DATA_HEADER+i, "");
			prefEdit.putString(PV_DATA_HEADER+i, "");
		}
		prefEdit.commit();


		for(int j=0; j<items.size();j++){
			String[] item = items.get(j);
			if(item.length == 2){
				// Matches by substring on the productId field, and also drops entries with an
				// empty orders array. j is decremented after a removal so the element that shifts
				// into index j is still checked.
				if(item[1].contains("\"productId\":\""+productId) || item[1].contains("\"orders\":[]")){
					items.remove(j);
					j--;
				}
			}
		}
		// Writes the remaining entries into slots 1, 2 and so on. For example, if slots 1 to 3
		// held A, B, C and B matched, A and C end up in 1 and 2 and slot 3 stays blank. Entries
		// that did not split into two parts are not written back.
		prefEdit = sp.edit();
		int saved = 1;
		for(int j=0; j<items.size();j++){
			String[] item = items.get(j);
			if(item.length == 2){
				prefEdit.putString(PV_DATA_HEADER+saved++, item[0]+PV_DATA_SEPARATOR+item[1]);
			}
		}
		prefEdit.commit();
	}

	@Override
	public void purchase(String skuAndroid)
	{
		purchase(skuAndroid, null, null);
	}

	@Override
	public void purchase(String skuAndroid, String itemType)
	{
		purchase(skuAndroid, itemType, null);
	}

	@Override
	public void purchase(String skuAndroid, String itemType, HashMap<String, String> developperPayload) {
		// A listener must be set on the base class before any purchase.
		if(_inAppBillingListener == null)
			throw new NullPointerException("AFInAppBillManager : listener has never been set when request for purchase");

		// In tester mode the product is added to the tester config file with the payload as its
		// description; if the file did not load, its error message is reported as a warning.
		if (_isTesterMode) {
			if (_testerAccess.isLoaded()) {

				Log.w("AmazonInApp", "In App Billing, Amazon AppShop test mode.");

				JSONObject payloadDescription = new JSONObject(developperPayload);
				_testerAccess.addProductIfNeeded(skuAndroid, itemType, payloadDescription.toString());
			} else if (!StringUtils.isNullOrEmpty(_testerAccess.getErrorMessage())) {
				_purchaseListener.warning(_testerAccess.getErrorMessage());
			}

			// A subscription only raises a warning; the purchase still goes ahead.
			if (itemType.contentEquals("subs")) {
				_purchaseListener.warning("Amazon in App, Tester Mode can't valid subscriptions!");
			}
		}
		if (developperPayload == null) {
			developperPayload = new HashMap<String, String>();
		}
		// The observer reads a "sku" key from the receipt payload to name the product in its
		// validation callbacks.
		developperPayload.put("sku", skuAndroid);

		// The returned request id is the key for the stored payload in the observer and is
		// reported to the base class.
		String purchaseRequestID = _purchaseObserver.initiatePurchaseRequest(skuAndroid, developperPayload);
		performPurchaseInitiated(skuAndroid, purchaseRequestID);
	}

	@Override
	public boolean canRestoreTransactions()
	{
		return true;
	}

	@Override
	public void restoreTransactions() {
		// Requests every past purchase from the beginning; the observer sends each returned
		// receipt to the validator.
		_purchaseObserver.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	@Override
	public void runTest(final String receipt, String signature) {
		// Validates the given receipt off the calling thread under the request id "test"; the
		// signature argument is not passed on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				_purchaseObserver.getValidator().requestShouldBeValidated("test", receipt, null);
			}
		}).start();
	}

	/**
	 * Receives purchase events from the observer and turns them into queue updates and base-class
	 * callbacks.
	 */
	private class CustomPurchaseListener implements AmazonPurchaseObserver.PurchaseListener
	{
		@Override
		public void onPurchaseRespondedByAmazon(String requestId, String jsonPurchaseData, String signature) {
			Log.i(TAG, "onPurchaseResponded : save pending validation.");
			// The receipt is queued before validation starts, so it stays stored until a
			// validation result erases it.
			savePendingValidation(jsonPurchaseData, signature);
		}

		public void warning(String errorMessage) {
			performWarning(errorMessage);
		}

		@Override
		public void onPurchaseAveValidated(String productId) {
			Log.e(TAG, "onPurchaseAveValidated");
			// The queue entry is removed before the result is reported.
			erasePendingValidation(productId);
			performPurchaseValidated(productId);
		}

		@Override
		public void onPurchaseAveNOTValidated(String productId) {
			Log.e(TAG, "onPurchaseAveNOTValidated");
			erasePendingValidation(productId);
			performPurchaseNOTValidated(productId, "Validation Error.");
		}

		@Override
		public void onPurchaseAveError(String productId, String errorMsg,
				PurchaseResponse.PurchaseRequestStatus purchaseRequestStatus) {
			// ALREADY_ENTITLED produces no callback, and INVALID_SKU is reported without touching
			// the queue. Any other status erases matching entries and reports errorMsg; for failed
			// purchases the observer passes a null productId and an empty message.
			if (purchaseRequestStatus == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
				// already owned: nothing is reported
			} else if (purchaseRequestStatus == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
				String message = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU.name();
				if(_isTesterMode) {
					message = message + " : Test mode ON you may need to restart your device to take test product into account.";
				}
				performPurchaseNOTValidated(productId, message);
			} else {
				Log.e(TAG, "onPurchaseAveError");
				erasePendingValidation(productId);
				performPurchaseNOTValidated(productId, errorMsg);
			}
		}

		@Override
		public void onRestoreAveValidated(String restoreId) {
			Log.e(TAG, "onRestoreAveValidated");
			performRestoreValidated(restoreId);
		}

		@Override
		public void onRestoreAveNOTValidated(String restoreId) {
			Log.e(TAG, "onRestoreAveNOTValidated");
			performRestoreNOTValidated(restoreId, "Validation Error.");
		}

		@Override
		public void onBillingSupportedRequestResponce(boolean isAvailable) {
			// Forwards availability to the validator together with this manager.
			_purchaseObserver.getValidator().onStoreAvailabilityChange(AFAmazonInAppManager.this, isAvailable);
		}
	}
}
