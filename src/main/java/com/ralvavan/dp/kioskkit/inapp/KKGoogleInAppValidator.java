package com.ralvavan.dp.kioskkit.inapp;

import android.content.Context;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates Google Play receipts by adding the bought issue or subscription to the current
 * account. Unlike the Amazon validator, it calls the server directly and never falls back to a
 * restore.
 */
public class KKGoogleInAppValidator extends AFInAppValidator
{

	private static final String TAG = "KioskKitGooglePlayValidator";

	// key use to get issue id in sevice payload current version
	public static final String PAYLOAD_ISSUE_ID = "issueId";

	// key use to get issue id in sevice payload old version
	public static final String PAYLOAD_ISSUE_ID_OLD = "issueID";

	// key use to get subscription id in sevice payload
	public static final String PAYLOAD_SUBSCRIPTION_ID = "subscriptionId";

	// key use to get title id in sevice payload
	public static final String PAYLOAD_TITLE_ID = "titleId";

	/**
	 * One-shot override ids. Each one is cleared after a single use by addProductToCurrentAccount.
	 */
	public static String TEST_ISSUE_ID = "";

	public static String TEST_SUBSCRIPTION_ID = "";

	public static String TEST_TITLE_ID = "";

    private HashMap<String, String> requestIds = new HashMap<String, String>();

	public KKGoogleInAppValidator(Context context) {
		super(context);
	}

    @Override
    public boolean requestShouldBeValidated(String startId, String Receipt, String signature)
    {
        // Both receipt and signature must be non-empty. The request id is kept only when a server
        // call was actually started.
        if(!StringUtils.isNullOrEmpty(Receipt) && !StringUtils.isNullOrEmpty(signature) && addProductToCurrentAccount(Receipt, signature)) {
            requestIds.put(Receipt, startId);
            return true;
        }

        return false;
    }

    /**
     * Called once the server answered the add request; forwards the validation result to the listener.
     */
    public void onProductAdded(String receipt, String signature, ConnectionError error)
    {
        ValidationResponse validResponse = ValidationResponse.RESULT_SERVICE_UNAVAILABLE;
        if(error != null && error.getType() == ConnectionErrorType.NoError)
        {
            Log.w(TAG, "addProductToCurrentAccount RESULT_OK");
            validResponse = ValidationResponse.RESULT_OK;
        }
        else if(error != null && (error.getType() == ConnectionErrorType.ConnectionCouldNotBeEstablishedError || error.getType() == ConnectionErrorType.TimeOutError))
        {
            Log.w(TAG, "addProductToCurrentAccount RESULT_SERVICE_UNAVAILABLE");
            validResponse = ValidationResponse.RESULT_SERVICE_UNAVAILABLE;
        }
        else
        {
            Log.w(TAG, "addProductToCurrentAccount RESULT_NOT_OK");
            validResponse = ValidationResponse.RESULT_NOT_OK;
        }

        // Keyed by receipt, so an unknown receipt yields a null request id for the listener.
        String requestId = requestIds.remove(receipt);
        getListener().onResquestValidated(requestId, receipt, signature, validResponse);
    }

    @Override
	public boolean shouldSupportInnApp()
	{

		return true;
	}

	/**
	 * Method that add a product to the current account (e.g issue, subscription). It reads the payload of the
	 * receipt: a subscription is added when both subscription id and title id are present, otherwise an issue
	 * when an issue id is present, otherwise the test ids are used if set.
	 *
	 * @param receipt the JSON receipt.
	 */
	protected boolean addProductToCurrentAccount(String receipt, String signature)
	{
		String issueID = null;
		String subscriptionID = null;
		String titleId = null;

		JSONObject json = null;

		String payload = AFInAppManagerFactory.payloadFromGoogleReceip(receipt);
		if (payload != null) {
			// parsing payload
			try
			{
				json = new JSONObject(payload);
			}
			catch (JSONException e)
			{
				Log.exception(TAG, e);
			}

			if (json != null)
			{
				try
				{
					issueID = json.getString(PAYLOAD_ISSUE_ID);
				}
				catch (JSONException e)
				{
					Log.exception(TAG, e);
				}

				if (issueID == null)
				{

					try
					{
						issueID = json.getString(PAYLOAD_ISSUE_ID_OLD);
					}
					catch (JSONException e)
					{
						Log.exception(TAG, e);
					}
				}

				try
				{
					subscriptionID = json.getString(PAYLOAD_SUBSCRIPTION_ID);
					// getString throws when a key is absent. If the subscription id is read but
					// the title id is missing, subscriptionID is left set and titleId stays null.
					titleId = json.getString(PAYLOAD_TITLE_ID);
				}
				catch (JSONException e)
				{
					Log.exception(TAG, e);
				}
			}
		}
		else
		{
			Log.e(TAG, " can't add product, no payload sent !");
		}

		Log.d(TAG, " JSON payload values");
		Log.d(TAG, " issueId =  " + issueID);
		Log.d(TAG, " subscriptionId =  " + subscriptionID);
		Log.d(TAG, " titleId =  " + titleId);

		// determine is subscription or issue then we add subscription or issue
		boolean requestlaunch = false;
		if (subscriptionID != null && titleId != null)
		{
			addSubscription(subscriptionID, titleId, receipt, signature);
			requestlaunch = true;
		}
		else if (issueID != null)
		{
			addIssue(issueID, receipt, signature);
			requestlaunch = true;
		}
		else if (issueID == null && !StringUtils.isNullOrEmpty(TEST_ISSUE_ID))
		{
			Log.w(TAG, "using Test issue id :" + TEST_ISSUE_ID);
			issueID = TEST_ISSUE_ID;
			// Cleared before the call so the override applies to exactly one purchase.
			TEST_ISSUE_ID = "";
			addIssue(issueID, receipt, signature);
			requestlaunch = true;
		}
		else if (subscriptionID == null && !StringUtils.isNullOrEmpty(TEST_SUBSCRIPTION_ID) && !StringUtils.isNullOrEmpty(TEST_TITLE_ID))
		{
			Log.w(TAG, "using Test subscription id :" + TEST_SUBSCRIPTION_ID);
			subscriptionID = TEST_SUBSCRIPTION_ID;
			TEST_SUBSCRIPTION_ID = "";
			addSubscription(subscriptionID, TEST_TITLE_ID, receipt, signature);
			TEST_TITLE_ID = "";
			requestlaunch = true;
		}
		return requestlaunch;
	}

	//------------------------------------------------------------------------------
	// Add subscription to Account
	//------------------------------------------------------------------------------

	/**
	 * Method that add a subscription with id:productID for title titleID to the current account.
	 * 
	 * @param receipJson the receipt, used as payload for the request.
	 */
	private void addSubscription(String productID, String titleID, final String receipJson, final String signature)
	{
		Log.d("addSubscription", "String productID, String titleID, String receipJson, String signature");
		Log.d("addSubscription", "String productID = " + productID);
		Log.d("addSubscription", "String titleId = " + titleID);
		Log.d("addSubscription", "String receipJson = " + receipJson);
		Log.d("addSubscription", "String signature = " + signature);

		// Called on the current thread with no handler post, unlike the Amazon version.
		ConnectionHelper.getInstance(_context).addSubscriptionToCurrentAccount(productID, titleID, receipJson, signature, new OnSubscriptionAddedListener()
		{
			@Override
			public void onSubscriptionAdded(String titleId, String subscriptionId, ConnectionError error, String purchaseRequestId)
			{
				onProductAdded(receipJson, signature, error);
			}
		});
	}

	/**
	 * Method that add issue with id:issueID to the current account.
	 * 
	 * @param receipJson the receipt, used as payload for the request.
	 */
	private void addIssue(String issueID, final String receipJson, final String signature)
	{
		Log.d("addIssue", "String productID, String titleID, String receipJson, String signature");
		Log.d("addIssue", "String receipJson = " + receipJson);
		Log.d("addIssue", "String signature = " + signature);

		ConnectionHelper.getInstance(_context).addIssueToCurrentAccount(issueID, receipJson, signature, new OnIssueAddedListener()
		{

			@Override
			public void onIssueAdded(String issueId, ConnectionError error, String purchaseRequestId)
			{
				onProductAdded(receipJson, signature, error);
			}
		});
	}

}
