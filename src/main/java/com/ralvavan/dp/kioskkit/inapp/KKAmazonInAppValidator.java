/*
 * Validates Amazon in-app receipts by registering the purchased product with the account server.
 * requestShouldBeValidated hands the receipt to addProductToCurrentAccount, which reads the
 * receipt payload and starts one of three server calls: add subscription, add issue, or restore
 * transaction. Each call is posted to _handler. Its callback turns the ConnectionError into a
 * ValidationResponse and reports to the listener. The listener gets the request id stored in
 * _requestIds under the receipt string, so a receipt must be stored there before its callback
 * removes it.
 */
package com.ralvavan.dp.kioskkit.inapp;

import android.content.Context;
import android.os.Handler;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.kioskkit.RestoreTransactionsController;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KKAmazonInAppValidator extends AFInAppValidator
{
    private static final String TAG = "AFBillingService";

    // key use to get issue id in sevice payload current version
    public static final String PAYLOAD_ISSUE_ID = "issueId";

    // key use to get issue id in sevice payload old version
    public static final String PAYLOAD_ISSUE_ID_OLD = "issueID";

    // key use to get subscription id in sevice payload
    public static final String PAYLOAD_SUBSCRIPTION_ID = "subscriptionId";

    // key use to get title id in sevice payload
    public static final String PAYLOAD_TITLE_ID = "titleId";

    /**
     * Handler from SafeHandler that runs every server call, so the calls never run inline inside
     * addProductToCurrentAccount.
     */
    private Handler _handler;
    /**
     * Maps receipt string to the request id of the validation it came from. The same receipt twice
     * overwrites the earlier id, and the first callback removes the entry for both.
     */
    private HashMap<String, String> _requestIds = new HashMap<String, String>();

    public KKAmazonInAppValidator(Context context) {
        super(context);
        _handler = SafeHandler.getInstance().createHandler();
    }

    @Override
    public boolean requestShouldBeValidated(String requestId, String Receipt, String signature)
    {
        // The incoming signature is not forwarded; the literal "none" is passed instead. Because
        // addProductToCurrentAccount always returns true, any non-empty receipt is accepted and
        // its id stored. A null or empty receipt returns false with no server call.
        if (!StringUtils.isNullOrEmpty(Receipt) && addProductToCurrentAccount(Receipt, "none"))
        {
            // Stored after the server call is only posted, not run, so the id is saved before that
            // call's callback can remove it.
            _requestIds.put(Receipt, requestId);
            return true;
        }

        return false;
    }

    /**
     * Called once the server answered the add request; forwards the validation result to the listener.
     */
    public void onProductAdded(String receipt, String signature, ConnectionError error)
    {
        // Every branch below overwrites this default. A null error matches neither of the first
        // two tests and gives RESULT_NOT_OK.
        ValidationResponse validResponse = ValidationResponse.RESULT_SERVICE_UNAVAILABLE;
        if (error != null && error.getType() == ConnectionErrorType.NoError)
        {
            Log.w(TAG, "addProductToCurrentAccount RESULT_OK");
            validResponse = ValidationResponse.RESULT_OK;
        }
        else if (error != null && (error.getType() == ConnectionErrorType.ConnectionCouldNotBeEstablishedError || error.getType() == ConnectionErrorType.TimeOutError))
        {
            Log.w(TAG, "addProductToCurrentAccount RESULT_SERVICE_UNAVAILABLE");
            validResponse = ValidationResponse.RESULT_SERVICE_UNAVAILABLE;
        }
        else
        {
            Log.w(TAG, "addProductToCurrentAccount RESULT_NOT_OK");
            validResponse = ValidationResponse.RESULT_NOT_OK;
        }

        // Returns null if the receipt was never stored or was already removed by an earlier
        // callback. The listener then gets a null request id.
        String requestId = _requestIds.remove(receipt);
        getListener().onResquestValidated(requestId, receipt, signature, validResponse);
    }

    /**
     * Same error-to-response mapping as onProductAdded, but it reports through onRestoreValidated
     * for receipts that named neither a subscription nor an issue.
     */
    public void onProductRestored(String receipt, String signature, ConnectionError error)
    {
        ValidationResponse validResponse = ValidationResponse.RESULT_SERVICE_UNAVAILABLE;
        if (error != null && error.getType() == ConnectionErrorType.NoError)
        {
            Log.w(TAG, "restore ProductToCurrentAccount RESULT_OK");
            validResponse = ValidationResponse.RESULT_OK;
        }
        else if (error != null && (error.getType() == ConnectionErrorType.ConnectionCouldNotBeEstablishedError || error.getType() == ConnectionErrorType.TimeOutError))
        {
            Log.w(TAG, "restore ProductToCurrentAccount RESULT_SERVICE_UNAVAILABLE");
            validResponse = ValidationResponse.RESULT_SERVICE_UNAVAILABLE;
        }
        else
        {
            Log.w(TAG, "restore ProductToCurrentAccount RESULT_NOT_OK");
            validResponse = ValidationResponse.RESULT_NOT_OK;
        }

        String requestId = _requestIds.remove(receipt);
        getListener().onRestoreValidated(requestId, receipt, signature, validResponse);
    }


    @Override
    public boolean shouldSupportInnApp()
    {
        return true;
    }

    /**
     * Method that add a product to the current account (e.g issue, subscription). It reads the payload of the
     * receipt: a subscription is added when both subscription id and title id are present, otherwise an issue
     * when an issue id is present, otherwise the transaction is restored.
     *
     * @param receipt the JSON receipt.
     */
    protected boolean addProductToCurrentAccount(String receipt, String signature)
    {
        String issueID = null;
        String subscriptionID = null;
        String titleId = null;

        JSONObject json = null;

        String payload = AFInAppManagerFactory.payloadFromAmazonReceip(receipt);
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
                    // getString throws when the key is absent, leaving issueID null so the older
                    // key spelling is tried next. For example, payload {"issueID":"42"} fails here
                    // and then yields "42".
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
                    // Both ids come from one try block. If subscriptionId is present but titleId
                    // is missing, subscriptionID stays set while titleId is null. The subscription
                    // branch is then skipped, and the issue or restore branch runs instead.
                    subscriptionID = json.getString(PAYLOAD_SUBSCRIPTION_ID);
                    titleId = json.getString(PAYLOAD_TITLE_ID);
                }
                catch (JSONException e)
                {
                    Log.exception(TAG, e);
                }
            }
        }
        // determine is subscription or issue then we add subscription or issue
        boolean requestlaunch = true;
        // A subscription wins over an issue. A payload carrying all three keys adds only the
        // subscription.
        if (subscriptionID != null && titleId != null)
        {
            addSubscription(subscriptionID, titleId, receipt, signature);
        }
        else if (issueID != null)
        {
            addIssue(issueID, receipt, signature);
        }
        else
        {
            restoreTransaction(receipt);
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
    private void addSubscription(final String productID, final String titleID, final String receipJson, final String signature)
    {
        Log.d("addSubscription", "String productID, String titleID, String receipJson, String signature");
        Log.d("addSubscription", "String productID = " + productID);
        Log.d("addSubscription", "String titleId = " + titleID);
        Log.d("addSubscription", "String receipJson = " + receipJson);
        Log.d("addSubscription", "String signature = " + signature);

        _handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener arguments are ignored. The result is matched back by the captured
                // receipt string, which is the key in _requestIds.
                ConnectionHelper.getInstance(_context).addSubscriptionToCurrentAccount(productID, titleID, receipJson, signature, new OnSubscriptionAddedListener()
                {
                    @Override
                    public void onSubscriptionAdded(String titleId, String subscriptionId, ConnectionError error, String purchaseRequestId)
                    {
                        onProductAdded(receipJson, signature, error);
                    }
                });
            }
        });
    }

    /**
     * Method that add issue with id:issueID to the current account.
     *
     * @param receipJson the receipt, used as payload for the request.
     */
    private void addIssue(final String issueID, final String receipJson, final String signature)
    {
        Log.d("addIssue", "String productID, String titleID, String receipJson, String signature");
        Log.d("addIssue", "String receipJson = " + receipJson);
        Log.d("addIssue", "String signature = " + signature);

        _handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionHelper.getInstance(_context).addIssueToCurrentAccount(issueID, receipJson, signature, new OnIssueAddedListener()
                {

                    @Override
                    public void onIssueAdded(String issueId, ConnectionError error, String purchaseRequestId)
                    {
                        onProductAdded(receipJson, signature, error);
                    }
                });
            }
        });
    }

    private void restoreTransaction(final String receipJson)
    {
        String payloadValue = "";
        try {
            // If the receipt is not JSON or has no purchaseToken, the token stays the empty
            // string, and that value is both registered with the controller and sent to the
            // server.
            payloadValue = new JSONObject(receipJson).getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String payload = payloadValue;
        // Registered before the server call is posted, so the controller tracks this restoration
        // before any callback can mark it done.
        RestoreTransactionsController.getInstance().addRestorationProcess(payload);

        _handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionHelper.getInstance(_context).restoreTransaction(receipJson, payload, new OnTransactionRestoredListener() {
                    @Override
                    public void onTransactionRestored(ConnectionError error, String payload) {
                        RestoreTransactionsController.getInstance().restorationProcessIsDone(payload, error);
                        // The signature is always empty on the restore path because no signature
                        // reaches restoreTransaction.
                        onProductRestored(receipJson, "", error);
                    }
                });

            }
        });

    }
}
