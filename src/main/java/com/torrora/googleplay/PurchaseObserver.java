package com.torrora.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.ixsano.geogadtours.AppHelper;

import java.lang.reflect.Method;

/**
 * A class you can extend to perform your own actions when Google Play processes
 * a purchase.
 */
public abstract class PurchaseObserver {
    /**
     * Parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int);
     * getMethod needs an exact match, so the boxed Integer class would not find it.
     */
    private static final Class[] startIntentSenderParams =
        new Class[] {IntentSender.class, Intent.class, int.class, int.class,
        int.class};

    private final Activity activity;
    private final Handler handler;
    private Method startIntentSenderMethod;
    /**
     * One array reused by every startIntent call, so calls must not overlap across threads.
     */
    private Object[] invokeArgs = new Object[5];

    /**
     * A constructor with the activity and handler.
     * @param activity the activity used to start intent senders
     * @param handler the handler that purchase results are posted to
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
         this.handler = handler;
         // The lookup is done once per observer. A null activity throws here, before any purchase
         // is handled.
         loadStartIntentSender();
    }

    /**
     * Leaves startIntentSenderMethod null when the activity class has no public startIntentSender,
     * which makes startIntent fall back to PendingIntent.send.
     */
    private void loadStartIntentSender() {
        try {
            startIntentSenderMethod =
               activity.getClass().getMethod("startIntentSender",
                   startIntentSenderParams);
        } catch (SecurityException e) {
            startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
        	startIntentSenderMethod = null;
        }
    }
    
    /**
     * Null messages are dropped. Others are reported through AppHelper with this observer's
     * activity.
     */
    private void logError(String string) {
    if (string != null){
    	AppHelper helper = new AppHelper();
    	String errorMsg = "Problem in Android.torrora.googleplay.PurchaseObserver: Error is " + string;
        helper.reportError(activity, errorMsg);
    }	
	}

    /**
     * Starts an activity as a result of calling PendingIntent.send().
     *
     * Calls startIntentSender() through reflection when the activity has it,
     * otherwise sends the PendingIntent directly.
     *
     * @see Activity#startIntentSender(IntentSender, Intent, int, int, int)
     * @param pendingIntent the PendingIntent to start
     * @param fillInIntent the Intent to fill in the PendingIntent
     */
    void startIntent(PendingIntent pendingIntent, Intent fillInIntent) {
        if (startIntentSenderMethod != null) {
            try {
                invokeArgs[0] = pendingIntent.getIntentSender();
                invokeArgs[1] = fillInIntent;
                // Flags mask, flag values and extra flags are all 0, so no intent flags are
                // changed.
                invokeArgs[2] = 0;
                invokeArgs[3] = 0;
                invokeArgs[4] = 0;            
                // Any failure, including an exception thrown by the target method, is only logged.
                // It is not rethrown and there is no fallback to send().
                startIntentSenderMethod.invoke(activity, invokeArgs); 
            } catch(Exception e) {
            	String errorMsg = "Error starting activity for Android 2.0 and higher. Exception is " + e.getMessage();
            	logError(errorMsg);
            }
        } else { 
        	// There is no startIntentSender() method, so launch the
            // PendingIntent directly.
			try {
				// Request code 0. A canceled PendingIntent is logged and nothing is started.
				pendingIntent.send(activity, 0, fillInIntent);
			} catch (PendingIntent.CanceledException e) {
            	String errorMsg = "Error starting activity for Android 1.6. Exception is " + e.getMessage();
            	logError(errorMsg);
			}
        }
    }

	/**
	 * A method that you override to handle the response to a billing request.
	 * 
	 * @param purchaseInfo
	 *            a subscription PurchaseInfo
	 * @param responseCode
	 *            the response from Play
	 */
	public abstract void onResponse(PurchaseInfo purchaseInfo,
			ResponseCode responseCode);    
    
    /**
     * A method that you override to perform actions when a purchase occurs.
     *
     * @param purchaseState the purchase state of the item
     * @param productId a string identifying a product for sale
     * @param quantity 1 if the purchase was recorded, otherwise 0
     * @param purchaseTime the time the product was purchased
     * @param developerPayload the developer payload
     */
    public abstract void onPurchaseResult(PurchaseState purchaseState,
    		String productId, int quantity, long purchaseTime, String developerPayload);

    /**
     * A method that you override to get the result of a request to check if
     * in-app billing is available.
     *
     * @param supported true indicates that in-app billing is available on the
     *         device
     */
    public abstract void onBillingSupported(boolean supported);    
    
    /**
     * Posts purchase result to the handler.
     */
    void postPurchaseResult(PurchaseState purchaseState, String productId, int quantity,
            long purchaseTime, String developerPayload) {
        // onPurchaseResult runs on the handler's thread, not the caller's. PurchaseRecorder calls
        // this from its own background thread.
        handler.post(new PurchaseDispatcher(this, purchaseState, productId, quantity,
                purchaseTime, developerPayload));
    }
}
