/*
 * Gathers the strings and numbers that code in this package uses to talk to the market billing
 * service. ResponseCode maps the integer codes found in response bundles. The other values are the
 * action and package used to bind the service, the broadcast actions and their extras, and the
 * request and response bundle keys. Nothing here holds state. Callers build or match intents and
 * bundles with these values, so changing one makes it differ from what the other side sends or
 * reads.
 */
package com.ralvavan.vending.inapp;

/**
 * Names and codes of the market billing service (in-app billing API version 2): the action it is
 * bound with, the keys of its request and response bundles, and the broadcasts it sends back.
 */
public class Consts {

	/**
	 * Response codes of the market billing service, in the order of their numeric values.
	 */
	public enum ResponseCode {
		/**
		 * Each constant's ordinal is its numeric code, and valueOf(int) relies on this order:
		 * RESULT_OK is 0, RESULT_USER_CANCELED is 1, and so on up to RESULT_ERROR at 6. Inserting
		 * or reordering constants would shift every mapping.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Converts a numeric code to its ResponseCode, RESULT_ERROR when out of range.
		 */
		public static ResponseCode valueOf(int index) {
			// values() returns a new array on each call. Its length, 7, bounds the valid codes.
			ResponseCode[] values = ResponseCode.values();
			// Codes out of range fall back to RESULT_ERROR instead of throwing. For example,
			// valueOf(7) and valueOf(-1) both give RESULT_ERROR, while valueOf(3) gives
			// RESULT_BILLING_UNAVAILABLE.
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/** Version 2 is needed for subscriptions. */
	public static final int BILLING_API_VERSION = 2;

	// The market billing service and how it is bound
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_BILLING_SERVICE_PACKAGE = "com.android.vending";

	// Broadcasts sent by the market
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Extras of those broadcasts
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
	/**
	 * Broadcast extras use lower-case keys, unlike the upper-case bundle keys below, so request_id
	 * here and REQUEST_ID further down are two distinct keys.
	 */
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// Request bundle keys and methods
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";

	/**
	 * These are the values of BILLING_REQUEST_METHOD, naming which call a request bundle makes.
	 */
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// Response bundle keys
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * A long, unlike the String keys: the sentinel -1 stands for a request id that is not valid.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
