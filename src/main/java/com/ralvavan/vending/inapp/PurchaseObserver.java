package com.ralvavan.vending.inapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Receives billing and validation callbacks, and starts the buy page.
 */
public abstract class PurchaseObserver {
	
	/**
	 * Parameter types of Context.startIntentSender(IntentSender, Intent, int, int, int), used for
	 * the reflective lookup.
	 */
	private static final Class<?>[] START_INTENT_SENDER_SIG = new Class[] {
	    IntentSender.class, Intent.class, int.class, int.class, int.class
	};
	
	private static final String TAG = "PurchaseObserver";

	private final Context mContext;

    private Method mStartIntentSender;
    /**
     * Reused on every call, so concurrent calls to startBuyPageActivity would overwrite each
     * other's arguments.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

	public enum PurchaseState {
	      PURCHASED,
	      CANCELED,
	      REFUNDED,
	      VALIDATION_ERROR;
	      
	      // Converts from an ordinal value to the PurchaseState, CANCELED when out of range
	      public static PurchaseState valueOf(int index) {
	          PurchaseState[] values = PurchaseState.values();

	          if (index < 0 || index >= values.length) {
	              return CANCELED;
	          }

	          return values[index];
	      }
	  }

	
	/**
	 * The handler is accepted but not kept here.
	 */
	public PurchaseObserver(Context context, Handler handler){
		mContext = context;
		
		initCompatibilityLayer();
    }


    /**
     * Looks up startIntentSender on the context by reflection; null when it is not available.
     */
    private void initCompatibilityLayer() {
        try {
            // getMethod looks only at public methods of the context's runtime class, including
            // inherited ones; a null result makes startBuyPageActivity fall back to
            // PendingIntent.send.
            mStartIntentSender = mContext.getClass().getMethod("startIntentSender",
                START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }
    
    /**
     * Start a purchase or subscription request.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        // When startIntentSender exists, the buy page starts in the context's own task; otherwise
        // the pending intent is sent directly.
        if (mStartIntentSender != null) {
            try {
                // This implements the method call:
                // mContext.startIntentSender(pendingIntent.getIntentSender(),
                //                            intent, 0, 0, 0);
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                // Any failure, including InvocationTargetException, is only logged; no callback
                // reports that the page did not open.
                mStartIntentSender.invoke(mContext, mStartIntentSenderArgs);
            } catch (Exception e) {
                Log.e(TAG, "error starting activity", e);
            }
        } else {
            // No startIntentSender: send the pending intent directly.
            try {
                // Request code 0, with the intent filling in extras on the pending intent.
                pendingIntent.send(mContext, 0 /* code */, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }
	
    
    
    /**
     * Called when the purchase state of an item changes.
     * @param startId the start id of the request
     * @param data the purchase data (JSON)
     * @param signature the signature of the data
     */
    abstract public void onPurchaseStateChange(int startId, String data, String signature);

    /**
     * Called when the purchase is valid
     * 
     * @param data the product id of the purchase*/
    abstract public void onPurchaseAveValidated(String data);

    /**
     * Called when the purchase is NOT valid
     * 
     * @param data the product id of the purchase*/
    abstract public void onPurchaseAveNOTValidated(String data);

    /**
     * Called when the validation is in error (Network error for example)
     * 
     * @param data the product id of the purchase
     * @param message the error message*/
    abstract public void onPurchaseAveError(String data, String message);
    
    
    /**
     * This is called when we receive a response code for a purchase request.
     * @param request the billing request that was originally made
     * @param responseCode the result of the operation
     */
    abstract public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    /**
     * This is called when we receive a response code for restoreTransactions().
     * @param request the billing request that was originally made
     * @param responseCode the result of the operation
     */
    abstract public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
    		Consts.ResponseCode responseCode);
    
    /**
     * This is called when the billing service is connected.
     * @param service the connected billing service
     */
    abstract public void onServiceConnected(BillingService service);

    /**
     * This indicates whether billing is supported on the device.
     * @param supported  true if in-app billing is supported
     */
    abstract public void onBillingSupported(boolean supported);

}
