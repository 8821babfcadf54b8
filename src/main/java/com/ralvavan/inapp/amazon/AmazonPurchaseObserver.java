/*
 * Receives the Amazon purchasing SDK callbacks and turns them into validation requests and
 * PurchaseListener events for the manager. The constructor registers the observer with
 * PurchasingManager; onSdkAvailable requests the user id, and onGetUserIdResponse marks the SDK
 * available. For a purchase, the developer payload is stored in shared preferences under the
 * request id, read back when the SDK responds, embedded in the receipt JSON and sent to the
 * validator, whose answer returns through onResquestValidated. Restores send every receipt of a
 * successful purchase-updates response to the validator. Item data responses are converted to
 * generic ItemData and handed once to the waiting listener.
 */
package com.ralvavan.inapp.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.inappgeneric.model.ItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

//Create an extended PurchasingObserver class
public class AmazonPurchaseObserver extends BasePurchasingObserver implements AFInAppValidator.ValidationListener {

	private static final String TAG = "PurchaseObserver";

	/**
	 * Set only by onGetUserIdResponse; requestBillingSupported reports false until then.
	 */
	private boolean _sdkAvailable = false;
	
	private AFInAppValidator mValidator;
	protected Context _context;
	/**
	 * Shared preferences file mapping purchase request ids to developer payload JSON.
	 */
	private static final String AVE_PAYLOAD_SAVE = "AFAvePayloadFile";
	
	/**
	 * One-shot listener for the next item data response, cleared after each response.
	 */
	private AFInAppManager.ItemDataListener _itemDataListener;
	
	/**
	 * Used without a null check by the SDK callbacks, so it has to be set before any of them
	 * arrives.
	 */
	private PurchaseListener _listener;

	public AmazonPurchaseObserver(Context context) {
		super(context);
		
		_context = context;
		PurchasingManager.registerObserver(this);
	}
	
	public void setValidator(AFInAppValidator validator) {
		mValidator = validator;
		// Makes this observer the validator's listener so validation results come back here.
		mValidator.setListener(this);
	}
	
	public AFInAppValidator getValidator() {
		return mValidator;
	}

	/**
	 * Called at request in need to validate the availability of InnnApp SDK
	 */
	public void requestBillingSupported(){
		// Answers at once from the cached flag rather than querying the SDK.
		_listener.onBillingSupportedRequestResponce(_sdkAvailable);
	}

	/**
	 * Called at request to buy some product
	 */
	public String initiatePurchaseRequest(String skuAndroid, HashMap<String, String> devloppeurPayload){
		// The request id from the SDK keys the stored payload; responseToJson looks it up by the
		// same id.
		String purchaseRequestID = PurchasingManager.initiatePurchaseRequest(skuAndroid);

		// Store payload with request ID.
		if (devloppeurPayload != null) {
			JSONObject jsonPayload = new JSONObject(devloppeurPayload);
			saveRequestPayload(purchaseRequestID, jsonPayload);
		}

		return purchaseRequestID;
	}

	/**
	 * Called at request to get the updates of previous purchases
	 */
	public String initiatePurchaseUpdatesRequest(Offset offset){
		return PurchasingManager.initiatePurchaseUpdatesRequest(offset);

	}


	private void saveRequestPayload(String requestID, JSONObject jsonPayload)
	{
		SharedPreferences sp = _context.getSharedPreferences(AVE_PAYLOAD_SAVE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// commit writes synchronously, so the payload is stored before the SDK's purchase response
		// can be handled.
		editor.putString(requestID + "",  jsonPayload.toString());
		editor.commit();
	}

	private JSONObject retriveRequestPayload(String requestID)
	{
		SharedPreferences sp = _context.getSharedPreferences(AVE_PAYLOAD_SAVE, Context.MODE_PRIVATE);
		// An unknown id yields the empty string, which JSONObject rejects, so null is returned and
		// the receipt gets no payload field.
		String data = sp.getString(requestID, "");

		JSONObject object = null;
		try {
			object = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	public void setPurchaseListener(PurchaseListener purchaseListener)
	{
		_listener = purchaseListener;
	}

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onSdkAvailable(boolean)
	 */
	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		// Availability is confirmed only once the user id request answers.
		PurchasingManager.initiateGetUserIdRequest();
	}

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.PurchasingObserver#onGetUserIdResponse(com.amazon.inapp.purchasing.GetUserIdResponse)
	 */
	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		// The status of the user id response is not checked; any response marks the SDK available
		// and notifies the listener.
		_sdkAvailable = true;
		_listener.onBillingSupportedRequestResponce(true);
	}

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.PurchasingObserver#onItemDataResponse(com.amazon.inapp.purchasing.ItemDataResponse)
	 */
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		List<ItemData> datas = itemDataResponseToList(itemDataResponse);
		// A response that arrives with no listener set is converted and dropped.
		if (_itemDataListener != null) {
			_itemDataListener.onItemDataReceived(datas);
		}
		_itemDataListener = null;
	}

	public void setItemDataListener(AFInAppManager.ItemDataListener itemDataListener) {
		_itemDataListener = itemDataListener;
	}

	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.PurchasingObserver#onPurchaseResponse(com.amazon.inapp.purchasing.PurchaseResponse)
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.d(TAG, purchaseResponse.getRequestId() + ": " + purchaseResponse.getPurchaseRequestStatus());

		// Successful purchases are first queued through the listener, then validated; both steps
		// use the same JSON, and no signature is passed.
		if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			String receiptJson = responseToJson(purchaseResponse, true);
			_listener.onPurchaseRespondedByAmazon(purchaseResponse.getRequestId(), receiptJson, null);

			mValidator.requestShouldBeValidated(purchaseResponse.getRequestId(), receiptJson, null);

		} else {
			Log.e(TAG, "purchase failed : " + purchaseResponse.getPurchaseRequestStatus().name());
			// Any other status goes to onPurchaseAveError with a null product id and an empty
			// message.
			_listener.onPurchaseAveError(null, "", purchaseResponse.getPurchaseRequestStatus());
		}
	}

	/* (non-Javadoc)
	 * @see com.ralvavan.inappgeneric.AFInAppValidator.ValidationListener#onResquestValidated(java.lang.String, java.lang.String, java.lang.String, com.ralvavan.inappgeneric.AFInAppValidator.ValidationResponse)
	 */
	@Override
	public void onResquestValidated(String requestId, String receipJson, String signature,
			AFInAppValidator.ValidationResponse resp) {

		// Stays empty if the payload or its sku key cannot be parsed, and the empty string is then
		// passed to the listener.
		String sku = "";
		try {
			String payload = AFInAppManagerFactory.payloadFromAmazonReceip(receipJson);

			sku = new JSONObject(payload).getString("sku");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// RESULT_SERVICE_UNAVAILABLE, or any other response, sends nothing, so a queued entry
		// stays stored for the next replay.
		if(resp.equals(AFInAppValidator.ValidationResponse.RESULT_OK)){
			_listener.onPurchaseAveValidated(sku);
		}else  if(resp.equals(AFInAppValidator.ValidationResponse.RESULT_NOT_OK)){
			_listener.onPurchaseAveNOTValidated(sku);
		}else  if(resp.equals(AFInAppValidator.ValidationResponse.RESULT_SERVICE_UNAVAILABLE)){
			// service unavailable: nothing to do
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvavan.inappgeneric.AFInAppValidator.ValidationListener#onRestoreValidated(java.lang.String, java.lang.String, java.lang.String, com.ralvavan.inappgeneric.AFInAppValidator.ValidationResponse)
	 */
	@Override
	public void onRestoreValidated(String requestId, String receipJson, String signature, AFInAppValidator.ValidationResponse resp) {
		if(resp.equals(AFInAppValidator.ValidationResponse.RESULT_OK)){
			_listener.onRestoreAveValidated(requestId);
		}else  if(resp.equals(AFInAppValidator.ValidationResponse.RESULT_NOT_OK)){
			_listener.onRestoreAveNOTValidated(requestId);
		}else  if(resp.equals(AFInAppValidator.ValidationResponse.RESULT_SERVICE_UNAVAILABLE)){
			// service unavailable: nothing to do
		}
	}
	
	/* (non-Javadoc)
	 * @see com.amazon.inapp.purchasing.PurchasingObserver#onPurchaseUpdatesResponse(com.amazon.inapp.purchasing.PurchaseUpdatesResponse)
	 */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		// Only successful update responses are handled; every receipt is validated under the
		// response's request id.
		if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
			for (Receipt r : receipts) {
				Item.ItemType type = r.getItemType();
				if (type == Item.ItemType.SUBSCRIPTION) {
					// subscriptions are validated the same way as other items
				}

				String receiptJson = receiptToJson(r, purchaseUpdatesResponse.getUserId());
				mValidator.requestShouldBeValidated(purchaseUpdatesResponse.getRequestId(), receiptJson, null);
			}
		}

	}

	/**
	 * Receipt JSON for restores: unlike responseToJson it carries the sku directly and has no
	 * payload field.
	 */
	private String receiptToJson(Receipt r, String userID){
		Map<String, String> info = new HashMap<String, String>();
		info.put("sessionID", userID);
		info.put("purchaseToken", r.getPurchaseToken());
		info.put("sku", r.getSku());
		info.put("store", "amazonAppStore");

		return new JSONObject(info).toString();
	}

	/**
	 * Create a JSON String from the purchase response. 
	 * @param pr Response from Amazon
	 * @param addPayloadIfAny Add a "payload" field at the JSON result if needed.
	 * @return Serialized JSONObject
	 */
	private String responseToJson(PurchaseResponse pr, boolean addPayloadIfAny){
		// This JSON has no sku key; the product is known only through the stored payload, into
		// which purchase in the manager puts "sku".
		Map<String, String> info = new HashMap<String, String>();
		info.put("sessionID", pr.getUserId());
		info.put("purchaseToken", pr.getReceipt().getPurchaseToken());
		info.put("store", "amazonAppStore");

		// get the purchase developperPayLoad
		JSONObject payload = retriveRequestPayload(pr.getRequestId());
		String payloadString = payload != null ? payload.toString() : null;
		// When addPayloadIfAny is false or no payload was stored, the field is left out.
		if (payloadString != null && addPayloadIfAny) {
			info.put("payload", payloadString);
		}

		return new JSONObject(info).toString();
	}

	/**
	 * Convert an ItemDataResponse (Amazon Object) into List of ItemData (generic object).
	 * @param itemDataResponse 
	 * @return a ItemData List
	 */
	private List<ItemData> itemDataResponseToList(ItemDataResponse itemDataResponse) {
		// Each entry of the SDK's map becomes one ItemData; the list follows the map's key
		// iteration order.
		Map<String, Item> dataTable = itemDataResponse.getItemData();

		List<ItemData> result = new ArrayList<ItemData>();
		Iterator<String> keys = dataTable.keySet().iterator();
		while(keys.hasNext()){
			String sku = keys.next();

			result.add(amazonItemToItemData(dataTable.get(sku)));
		}

		return result;
	}

	private ItemData amazonItemToItemData(Item item) {
		ItemData result = new ItemData(item.getSku());
		result.setTitle(item.getTitle());
		result.setDescription(item.getDescription());
		result.setPrice(item.getPrice());
		result.setIconUrl(item.getSmallIconUrl());

		return result;
	}

	/**
	 * Events the observer sends to the manager, implemented by the manager's inner
	 * CustomPurchaseListener.
	 */
	public static interface PurchaseListener {

		public void onBillingSupportedRequestResponce(boolean isAvailable);

		public void onPurchaseRespondedByAmazon(String requestId, String jsonPurchaseData, String signature);

		public void onPurchaseAveValidated(String productId);

		public void onPurchaseAveNOTValidated(String productId);

		public void onPurchaseAveError(String productId, String errorMsg, PurchaseResponse.PurchaseRequestStatus purchaseRequestStatus);

		public void onRestoreAveValidated(String restoreId);

		public void onRestoreAveNOTValidated(String restoreId);

	}

}
