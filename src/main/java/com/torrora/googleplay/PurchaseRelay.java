package com.torrora.googleplay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Central point through which purchase results are passed on to the app's
 * {@link PurchaseObserver} instance.
 */
public class PurchaseRelay {
	// The observer that is notified of purchases and billing responses.
	// Set through #setObserver
	static PurchaseObserver observer;

	/**
	 * Does nothing while no observer is set.
	 */
	public static void startIntent(PendingIntent pendingIntent, Intent fillInIntent) {
		if (observer != null) {
			observer.startIntent(pendingIntent, fillInIntent);
		}
	}
	
    /**
     * Notifies the observer of the response to one of the billing request methods.
     * @param context the context
     * @param info the relevant PurchaseInfo
     * @param responseCode the response code
     */
    public static void dispatchResponse(final Context context,
            final PurchaseInfo info, final ResponseCode responseCode) {
    	// onResponse runs directly on the calling thread. Purchase results, by contrast, go
    	// through the observer's handler.
    	if (observer != null) {
    		observer.onResponse(info, responseCode);
    	}
     }

    /**
     * Records the purchase on a background thread.
     * @param context the context
     * @param purchaseState the PurchaseState of the item
     * @param productId the productId of the item
     * @param notificationId the transaction id
     * @param purchaseTime the purchase time of the item
     * @param developerPayload the developerPayload.
     */
    public static void recordPurchase(final Context context,
            PurchaseState purchaseState, final String productId,
            String notificationId, long purchaseTime, final String developerPayload) {
        // Each call starts a new thread, so the server post and any database write stay off the
        // caller's thread.
        new Thread (new PurchaseRecorder(context, purchaseState, productId, notificationId,
            purchaseTime, developerPayload)).start();
    }
    
	/**
	 * Sets the observer instance which will be notified when purchase results come in.
	 * @param obs the observer named PurchaseObserver
	 */
	public static synchronized void setObserver(PurchaseObserver obs) {
		// Replaces any previous observer. Only one observer receives results at a time.
		observer = obs;
	}
	
	/**
	 * Notifies listener of result of in-app billing support, if a listener has been set
	 * @param supported whether or not in-app billing is supported on the user's device
	 */
	public static void dispatchBillingSupported(boolean supported) {
		if (observer != null) {
			observer.onBillingSupported(supported);
		}
	}
	
	/**
	 * Clears the current observer.
	 * @param obs the observer being removed
	 */
	public static synchronized void clearObserver(PurchaseObserver obs) {
		// Clears whatever observer is set. The argument is not compared with it.
		observer = null;
	}	
		
}
