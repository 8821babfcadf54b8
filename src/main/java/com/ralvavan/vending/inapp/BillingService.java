/*
 * Binds to the market billing service on first use, queues BillingRequest objects while the bind
 * is in progress, and sends each one through sendBillingRequest once connected. Requests that wait
 * for a response code broadcast are stored in sSentRequests by request id. Requests that ask for
 * purchase data first store a random nonce in sKnownNonces. One static MarketReceiver gets the
 * market's broadcasts for every instance. Response codes go back to the stored request,
 * notifications make sCurrent ask for purchase information, and signed data is matched to its
 * instance by nonce, confirmed and handed to the validator. setContext must come before any
 * request, because binding and every request bundle use the context.
 */
package com.ralvavan.vending.inapp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.ralvavan.inappgeneric.AFInAppValidator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the market billing service (in-app billing API version 2). It binds to the service,
 * sends it requests, and turns the market's broadcasts (response codes, purchase notifications,
 * signed purchase data) into ResponseHandler callbacks. Signed purchase data is handed to the
 * validator, and the validator's answer goes back through ResponseHandler as well.
 */
public class BillingService implements ServiceConnection, AFInAppValidator.ValidationListener {

	private static final String TAG = "BillingService";

	/**
	 * Told when the market accepted a purchase request, before its buy page starts.
	 */
	public interface PurchaseInitiatedListener {
		void onPurchaseInitiated(String sku, String requestId);
	}

	/**
	 * Requests waiting for their response code broadcast, by request id. Shared by every instance,
	 * because one receiver takes the market's broadcasts for all of them.
	 */
	private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * Nonces of the requests whose signed purchase data has not come yet, with the instance that
	 * sent them. Signed data whose nonce is not here is dropped.
	 */
	private static final HashMap<Long, BillingService> sKnownNonces = new HashMap<Long, BillingService>();

	/**
	 * Nonces are 64-bit values from SecureRandom, and returned data is accepted only while its
	 * nonce is still in sKnownNonces.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Numbers each set of signed purchase data handed on, and each resent validation.
	 */
	private static final AtomicInteger sNextStartId = new AtomicInteger(1);

	/**
	 * The last instance given a context: it asks for the purchase information that a notification
	 * announces.
	 */
	private static BillingService sCurrent;

	/**
	 * The receiver and the application context it was registered on. registerMarketReceiver
	 * compares the context so that it does not register twice on the same one.
	 */
	private static BroadcastReceiver sReceiver;
	private static Context sReceiverContext;

	private Context mContext;
	private AFInAppValidator mValidator;
	private PurchaseInitiatedListener mInitPurchaseListener;

	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until onServiceConnected, so requests made in between
	 * only join the queue instead of binding again.
	 */
	private boolean mBinding = false;
	/**
	 * Requests waiting for the bind, run in order by onServiceConnected.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	public BillingService() {
	}

	public void setContext(Context context) {
		mContext = context;
		// The application context is registered, not the caller's, so the registration is tied to
		// the application rather than to the given context.
		registerMarketReceiver(context.getApplicationContext());
		synchronized (BillingService.class) {
			// The newest instance takes over notifications even while an older one is still bound.
			sCurrent = this;
		}
	}

	/**
	 * Validation answers come back to this service through onResquestValidated.
	 */
	public void setValidator(AFInAppValidator validator) {
		mValidator = validator;
		// Makes this instance the validator's listener, so its answers reach onResquestValidated.
		mValidator.setListener(this);
	}

	public AFInAppValidator getValidator() {
		return mValidator;
	}

	public void setInitPurchaseListener(PurchaseInitiatedListener listener) {
		mInitPurchaseListener = listener;
	}

	/**
	 * Asks the market whether in-app billing is supported; the answer goes to
	 * PurchaseObserver.onBillingSupported, false when the market can't be reached.
	 */
	public void checkBillingSupported() {
		// runRequest returns false only when binding fails at once. A request that binds but finds
		// no service answers through onServiceUnavailable instead.
		if (!new CheckBillingSupported().runRequest()) {
			ResponseHandler.checkBillingSupportedResponse(false);
		}
	}

	/**
	 * Asks the market for a purchase. When it accepts, the PurchaseInitiatedListener is told and the
	 * buy page starts; the response code and the purchase itself come later by broadcast.
	 * @param devPayload sent back with the purchase data, may be null
	 * @return false if the market can't be reached
	 */
	public boolean requestPurchase(String productId, String itemType, String devPayload) {
		return new RequestPurchase(productId, itemType, devPayload).runRequest();
	}

	/**
	 * Asks the market to send the data of every purchase made by this account again.
	 */
	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Sends saved purchase data to the validator again.
	 */
	public void sendAveValidPurchase(String data, String signature) {
		// The start id comes from the counter shared with new purchase data, so the two kinds get
		// distinct ids.
		if (!mValidator.requestShouldBeValidated(String.valueOf(sNextStartId.getAndIncrement()), data, signature)) {
			Log.w(TAG, "saved purchase could not be sent for validation");
		}
	}

	@Override
	public void onResquestValidated(String startId, String receipt, String signature, AFInAppValidator.ValidationResponse response) {
		// The product id is null if the receipt can't be read. Any answer other than OK or NOT_OK
		// is reported as an unavailable service.
		String productId = productIdOf(receipt);
		if (response == AFInAppValidator.ValidationResponse.RESULT_OK) {
			ResponseHandler.purchaseAveValidated(productId);
		} else if (response == AFInAppValidator.ValidationResponse.RESULT_NOT_OK) {
			ResponseHandler.purchaseAveNOTValidated(productId);
		} else {
			ResponseHandler.purchaseAveError(productId, "Validation service unavailable.");
		}
	}

	/**
	 * Restored purchases are validated like new ones.
	 */
	@Override
	public void onRestoreValidated(String startId, String receipt, String signature, AFInAppValidator.ValidationResponse response) {
		onResquestValidated(startId, receipt, signature, response);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		mService = IMarketBillingService.Stub.asInterface(binder);
		// The bind is over whatever the outcome, so a later request can bind again if mService is
		// null.
		mBinding = false;

		if (mService == null) {
			Log.e(TAG, "no market billing service behind " + name);
			// Every queued request is told the service is unavailable, so each caller still gets
			// an answer.
			while (!mPendingRequests.isEmpty()) {
				mPendingRequests.removeFirst().onServiceUnavailable();
			}
			return;
		}

		ResponseHandler.serviceConnected(this);
		// The queued requests run in the order they were made, now that mService is set.
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().runIfConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "market billing service disconnected");
		// mBinding is already false, so the next request joins the queue and binds again.
		mService = null;
	}

	private boolean bindToMarketBillingService() {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		// Setting the package makes the intent explicit, so only the market's service is bound,
		// and recent Android versions refuse implicit service intents.
		intent.setPackage(Consts.MARKET_BILLING_SERVICE_PACKAGE);
		try {
			if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				return true;
			}
			Log.e(TAG, "could not bind to the market billing service");
		} catch (SecurityException e) {
			// The caller may not bind. This is logged and reported as a failed bind.
			Log.e(TAG, "security exception binding to the market billing service: " + e);
		}
		return false;
	}

	/**
	 * The market's broadcasts go to one receiver, registered again when the application context
	 * changes.
	 */
	private static synchronized void registerMarketReceiver(Context appContext) {
		// Same context means the receiver is already registered. A different context gets a new
		// receiver.
		if (sReceiver != null && sReceiverContext == appContext) {
			return;
		}
		sReceiver = new MarketReceiver();
		sReceiverContext = appContext;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_NOTIFY);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// The market is another application.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From TIRAMISU a receiver must say whether other applications may reach it, and
			// RECEIVER_EXPORTED lets the market's broadcasts in.
			appContext.registerReceiver(sReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			appContext.registerReceiver(sReceiver, filter);
		}
	}

	private static class MarketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
				// Missing extras fall back to the invalid request id and RESULT_ERROR.
				long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
				int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal());
				checkResponseCode(requestId, Consts.ResponseCode.valueOf(responseCode));
			} else if (Consts.ACTION_NOTIFY.equals(action)) {
				String notifyId = intent.getStringExtra(Consts.NOTIFICATION_ID);
				BillingService current;
				synchronized (BillingService.class) {
					current = sCurrent;
				}
				// Without a current instance or a notification id, the notification is dropped.
				if (current != null && notifyId != null) {
					// GetPurchaseInformation is an inner class, so it uses the current instance's
					// context, service and queue.
					current.new GetPurchaseInformation(new String[] { notifyId }).runRequest();
				}
			} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA), intent.getStringExtra(Consts.INAPP_SIGNATURE));
			} else {
				Log.w(TAG, "unexpected action: " + action);
			}
		}
	}

	private static void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
		BillingRequest request;
		synchronized (sSentRequests) {
			// The entry is removed, so each request id is answered once and a repeated broadcast
			// finds nothing.
			request = sSentRequests.remove(requestId);
		}
		if (request != null) {
			Log.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
			request.responseCodeReceived(responseCode);
		}
	}

	/**
	 * Hands signed purchase data to the instance that asked for it, checked by its nonce.
	 */
	private static void purchaseStateChanged(String signedData, String signature) {
		if (signedData == null) {
			Log.e(TAG, "purchase state changed without data");
			return;
		}

		JSONObject json;
		long nonce;
		JSONArray orders;
		try {
			json = new JSONObject(signedData);
			// optLong and optJSONArray return defaults instead of throwing, so only JSON that
			// can't be read is rejected here.
			nonce = json.optLong("nonce");
			orders = json.optJSONArray("orders");
		} catch (JSONException e) {
			Log.e(TAG, "unreadable purchase data", e);
			return;
		}

		BillingService owner;
		synchronized (sKnownNonces) {
			// The nonce is removed, so signed data that arrives a second time with it is dropped.
			owner = sKnownNonces.remove(nonce);
		}
		if (owner == null) {
			Log.e(TAG, "purchase data with an unknown nonce: " + nonce);
			return;
		}
		// Missing orders become an empty array, which is handed on but not validated.
		owner.onPurchaseStateChanged(signedData, signature, orders == null ? new JSONArray() : orders);
	}

	/**
	 * The purchase data is handed on (the manager saves it), then its notifications are confirmed
	 * to the market and the data goes to the validator.
	 */
	private void onPurchaseStateChanged(String signedData, String signature, JSONArray orders) {
		int startId = sNextStartId.getAndIncrement();
		// The data is handed on first, under a start id that is later passed to the validator as
		// well.
		ResponseHandler.purchaseResponse(startId, signedData, signature);

		ArrayList<String> notifyIds = new ArrayList<String>();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.optJSONObject(i);
			// Only orders that carry a notificationId are confirmed. The others are still handed
			// on and validated.
			if (order != null && order.has("notificationId")) {
				notifyIds.add(order.optString("notificationId"));
			}
		}
		if (!notifyIds.isEmpty()) {
			new ConfirmNotifications(notifyIds.toArray(new String[notifyIds.size()])).runRequest();
		}

		// With no orders there is nothing to validate. The data was still handed on above.
		if (orders.length() == 0) {
			return;
		}
		// A missing validator or a refused hand-off is reported as an error for the first order's
		// product.
		if (mValidator == null || !mValidator.requestShouldBeValidated(String.valueOf(startId), signedData, signature)) {
			ResponseHandler.purchaseAveError(productIdOf(signedData), "Purchase could not be sent for validation.");
		}
	}

	/**
	 * @return the product id of the first order of the purchase data, null if there is none
	 */
	private static String productIdOf(String purchaseData) {
		try {
			// A receipt that can't be read, a missing key or an empty orders array all end in
			// null.
			return new JSONObject(purchaseData).getJSONArray("orders").getJSONObject(0).getString("productId");
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	private long generateNonce() {
		// The nonce is stored before the request is sent, so purchase data that arrives quickly
		// still finds its owner.
		long nonce = RANDOM.nextLong();
		synchronized (sKnownNonces) {
			sKnownNonces.put(nonce, this);
		}
		return nonce;
	}

	private static void removeNonce(long nonce) {
		synchronized (sKnownNonces) {
			sKnownNonces.remove(nonce);
		}
	}

	/**
	 * One request to the market. It is sent at once when the service is bound; otherwise it waits
	 * while the service binds.
	 */
	abstract class BillingRequest {

		/**
		 * @return false if the market can't be reached
		 */
		boolean runRequest() {
			// When connected, the request is sent at once and true is returned even if sending
			// fails. A RemoteException goes to onRemoteException.
			if (mService != null) {
				runIfConnected();
				return true;
			}
			// The request is queued before binding so onServiceConnected finds it, and taken out
			// again if the bind fails at once.
			mPendingRequests.add(this);
			// A bind already in progress is reused, and the request just waits in the queue.
			if (!mBinding) {
				mBinding = bindToMarketBillingService();
				if (!mBinding) {
					mPendingRequests.remove(this);
					return false;
				}
			}
			return true;
		}

		void runIfConnected() {
			try {
				long requestId = run();
				// An id below 0 means no response code is awaited, so nothing is stored.
				if (requestId >= 0) {
					synchronized (sSentRequests) {
						sSentRequests.put(requestId, this);
					}
				}
			} catch (RemoteException e) {
				Log.e(TAG, "market billing service error", e);
				// The service is dropped after a remote failure, so the next request binds again.
				mService = null;
				onRemoteException();
			}
		}

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			// Every request carries the method, API version and package name. Each subclass adds
			// its own keys.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.BILLING_API_VERSION);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		/**
		 * Sends the request.
		 * @return the request id whose response code broadcast is awaited, or -1 for none
		 */
		abstract long run() throws RemoteException;

		void responseCodeReceived(Consts.ResponseCode responseCode) {
		}

		void onRemoteException() {
		}

		/**
		 * The service was bound, but nothing answers behind it.
		 */
		void onServiceUnavailable() {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		long run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED));
			// Answered directly from the returned bundle, so no request id is stored.
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal());
			ResponseHandler.checkBillingSupportedResponse(Consts.ResponseCode.valueOf(responseCode) == Consts.ResponseCode.RESULT_OK);
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}

		@Override
		void onRemoteException() {
			ResponseHandler.checkBillingSupportedResponse(false);
		}

		@Override
		void onServiceUnavailable() {
			ResponseHandler.checkBillingSupportedResponse(false);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mItemType;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String itemType, String developerPayload) {
			mProductId = productId;
			mItemType = itemType;
			mDeveloperPayload = developerPayload;
		}

		@Override
		long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);

			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// No buy intent means the market refused at once. The code from the bundle is passed
			// on directly, and no broadcast is awaited.
			if (pendingIntent == null) {
				int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal());
				Log.e(TAG, "purchase of " + mProductId + " refused: " + Consts.ResponseCode.valueOf(responseCode));
				ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.valueOf(responseCode));
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}

			// The listener gets the request id as a string before the buy page intent is handed
			// on.
			long requestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			if (mInitPurchaseListener != null) {
				mInitPurchaseListener.onPurchaseInitiated(mProductId, String.valueOf(requestId));
			}
			// An empty Intent goes with the buy page PendingIntent.
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			// The response code broadcast for this id arrives later and reaches
			// responseCodeReceived.
			return requestId;
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}

		@Override
		void onRemoteException() {
			ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}

		@Override
		void onServiceUnavailable() {
			ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		long mNonce;

		@Override
		long run() throws RemoteException {
			// Each run gets a fresh nonce, and the restored purchase data is accepted only if it
			// carries that nonce back.
			mNonce = generateNonce();
			Bundle request = makeRequestBundle(Consts.RESTORE_TRANSACTIONS);
			request.putLong(Consts.BILLING_REQUEST_NONCE, mNonce);
			Bundle response = mService.sendBillingRequest(request);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}

		@Override
		void onRemoteException() {
			// The request never reached the market, so its nonce is removed and no purchase data
			// for it will be accepted.
			removeNonce(mNonce);
			ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}

		@Override
		void onServiceUnavailable() {
			ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}
	}

	/**
	 * Asks for the signed data of the purchases that notifications announced.
	 */
	class GetPurchaseInformation extends BillingRequest {
		final String[] mNotifyIds;
		long mNonce;

		GetPurchaseInformation(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		long run() throws RemoteException {
			// The notification ids go out with a new nonce, and the data that answers them is
			// accepted only with that nonce.
			mNonce = generateNonce();
			Bundle request = makeRequestBundle(Consts.GET_PURCHASE_INFORMATION);
			request.putLong(Consts.BILLING_REQUEST_NONCE, mNonce);
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		void onRemoteException() {
			// Only the nonce is removed, and no caller is told of the failure.
			removeNonce(mNonce);
		}
	}

	/**
	 * Tells the market that purchases were received, so it stops announcing them.
	 */
	class ConfirmNotifications extends BillingRequest {
		final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.CONFIRM_NOTIFICATIONS);
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			// The response code for this id is awaited, but the base class ignores it.
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}
}
