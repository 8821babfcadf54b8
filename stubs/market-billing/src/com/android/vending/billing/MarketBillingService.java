/*
 * Stand-in for the Google Play market billing service (in-app billing API version 2), which no
 * package registry serves: the service that the app's BillingService binds to with the action
 * BIND_ACTION in the package PACKAGE (on a device, the Play Store app; under Robolectric, a test
 * registers an instance for that intent). It answers the billing requests as the market does: a
 * purchase request gets a buy page (a PendingIntent); when the app starts it, the page answers by
 * broadcast to the app's package. Its customer does not pay: the page answers RESULT_USER_CANCELED
 * unless a test has called payNextPurchase() first. A paid purchase becomes an order, announced by
 * IN_APP_NOTIFY; the app then asks for it (GET_PURCHASE_INFORMATION) and gets its data, signed
 * with the private key of this stand-in market (SHA1withRSA, Base64), in PURCHASE_STATE_CHANGED.
 * Its key pair is kept with the kiosk server stand-in (stubs/kiosk-server/data/keys, made by
 * make-certificate.sh), which checks the receipts with the public key.
 * Orders are kept while the process runs and sent again by RESTORE_TRANSACTIONS.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the market, this stub shows no buy screen and charges nothing. The PURCHASE_INTENT is a
 * broadcast back into this app's own process, and it is answered at once with RESULT_USER_CANCELED
 * unless payNextPurchase() was called. Orders live only in this object's memory, so
 * RESTORE_TRANSACTIONS forgets them when the process ends, whereas the market keeps them on its
 * servers.
 */
public class MarketBillingService extends IMarketBillingService.Stub {

	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	private static final String ACTION_BUY_PAGE = "com.android.vending.billing.BUY_PAGE";
	private static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	private static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	private static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Response codes, by value
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private static final int PURCHASE_STATE_PURCHASED = 0;

	private static final File PRIVATE_KEY = new File("stubs/kiosk-server/data/keys/market-private.pem");
	/**
	 * Receipts are signed with a key pair read from a file under the working directory, not the
	 * one the developer console gives the app. If that file is missing or unreadable, class
	 * initialization fails.
	 */
	private static final PrivateKey KEY = readKey();

	private final Context _context;
	private long _nextRequestId = 1;
	private long _nextOrder = 1;
	/** Purchase requests whose buy page has not answered yet, by request id. */
	private final Map<Long, Bundle> _purchaseRequests = new HashMap<Long, Bundle>();
	/** Every paid order, oldest first. */
	private final List<JSONObject> _orders = new ArrayList<JSONObject>();
	/** Notification ids of the orders the app has not confirmed yet. */
	private final Set<String> _unconfirmed = new HashSet<String>();
	private boolean _payNextPurchase = false;

	/**
	 * @param context a context of the app, through which the buy page and the broadcasts go
	 */
	public MarketBillingService(Context context) {
		_context = context.getApplicationContext();
		BroadcastReceiver buyPage = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				answerBuyPage(intent.getLongExtra("request_id", -1));
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			_context.registerReceiver(buyPage, new IntentFilter(ACTION_BUY_PAGE), Context.RECEIVER_NOT_EXPORTED);
		} else {
			_context.registerReceiver(buyPage, new IntentFilter(ACTION_BUY_PAGE));
		}
	}

	/**
	 * The customer pays on the next buy page (one only).
	 */
	public synchronized void payNextPurchase() {
		_payNextPurchase = true;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		int apiVersion = request.getInt("API_VERSION", 1);
		String packageName = request.getString("PACKAGE_NAME");
		boolean subscription = "subs".equals(request.getString("ITEM_TYPE"));

		if (method == null || packageName == null || (subscription && apiVersion < 2)) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}

		long requestId = _nextRequestId++;
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", apiVersion >= 1 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
			return response;
		} else if ("REQUEST_PURCHASE".equals(method)) {
			if (request.getString("ITEM_ID") == null) {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return response;
			}
			_purchaseRequests.put(requestId, request);
			Intent page = new Intent(ACTION_BUY_PAGE).setPackage(_context.getPackageName()).putExtra("request_id", requestId);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(_context, (int) requestId, page,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT));
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			Set<String> notifyIds = new HashSet<String>(Arrays.asList(request.getStringArray("NOTIFY_IDS")));
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : _orders) {
				if (notifyIds.contains(order.optString("notificationId")) && packageName.equals(order.optString("packageName")))
					orders.add(order);
			}
			sendPurchaseStateChanged(packageName, request.getLong("NONCE"), orders);
			sendResponseCode(packageName, requestId, RESULT_OK);
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			_unconfirmed.removeAll(Arrays.asList(request.getStringArray("NOTIFY_IDS")));
			sendResponseCode(packageName, requestId, RESULT_OK);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : _orders) {
				if (packageName.equals(order.optString("packageName")))
					orders.add(order);
			}
			sendPurchaseStateChanged(packageName, request.getLong("NONCE"), orders);
			sendResponseCode(packageName, requestId, RESULT_OK);
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}

		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	/**
	 * The buy page of a purchase request answers: paid if a test asked for it, otherwise the
	 * customer leaves it.
	 */
	private synchronized void answerBuyPage(long requestId) {
		Bundle request = _purchaseRequests.remove(requestId);
		if (request == null)
			return;
		String packageName = request.getString("PACKAGE_NAME");

		if (!_payNextPurchase) {
			sendResponseCode(packageName, requestId, RESULT_USER_CANCELED);
			return;
		}
		_payNextPurchase = false;

		String notificationId = UUID.randomUUID().toString();
		JSONObject order = new JSONObject();
		try {
			order.put("notificationId", notificationId);
			order.put("orderId", "stand-in." + (_nextOrder++));
			order.put("packageName", packageName);
			order.put("productId", request.getString("ITEM_ID"));
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", PURCHASE_STATE_PURCHASED);
			if (request.getString("DEVELOPER_PAYLOAD") != null)
				order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		_orders.add(order);
		// The market sends IN_APP_NOTIFY again until the app confirms the id with
		// CONFIRM_NOTIFICATIONS. This stub sends it once, just below, and only records the id in
		// _unconfirmed, which nothing reads.
		_unconfirmed.add(notificationId);

		sendResponseCode(packageName, requestId, RESULT_OK);
		_context.sendBroadcast(new Intent(ACTION_NOTIFY).setPackage(packageName).putExtra("notification_id", notificationId));
	}

	private void sendResponseCode(String packageName, long requestId, int responseCode) {
		_context.sendBroadcast(new Intent(ACTION_RESPONSE_CODE).setPackage(packageName)
				.putExtra("request_id", requestId).putExtra("response_code", responseCode));
	}

	private void sendPurchaseStateChanged(String packageName, long nonce, List<JSONObject> orders) {
		String signedData;
		try {
			JSONObject data = new JSONObject();
			data.put("nonce", nonce);
			data.put("orders", new JSONArray(orders));
			signedData = data.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		_context.sendBroadcast(new Intent(ACTION_PURCHASE_STATE_CHANGED).setPackage(packageName)
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", sign(signedData)));
	}

	private static String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KEY);
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static PrivateKey readKey() {
		try {
			String pem = new String(Files.readAllBytes(PRIVATE_KEY.toPath()), StandardCharsets.US_ASCII);
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
