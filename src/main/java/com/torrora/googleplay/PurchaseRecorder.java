/*
 * Runnable started on its own thread by PurchaseRelay.recordPurchase: it builds a flat key/value
 * parameter list and posts it to the server URL for purchased and refunded items. On any reply
 * other than "RecordOK" it stores the record in WidgetDatabase and starts BackupService. Canceled
 * purchases are never sent. In every case it ends by posting the outcome to the relay's current
 * observer.
 */
package com.torrora.googleplay;

import android.content.Context;
import android.content.Intent;

import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.IxsanoConstants;
import com.ixsano.geogadtours.backup.BackupService;
import com.ixsano.widget.WidgetDatabase;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Records a purchase result with the server, stores it for backup if that
 * fails, and notifies the observer.
 */
class PurchaseRecorder implements Runnable {
	private final Context context;
	private final PurchaseState state;
	private final String productId;
	private final String transactionId;
	private final long purchaseTime;
	private final String payload;
	
	PurchaseRecorder(Context context, PurchaseState purchaseState, String productId,
            String notificationId, long purchaseTime, String developerPayload) {
		this.context = context;
		this.state = purchaseState;
		this.productId = productId;
		this.transactionId = notificationId;
		this.purchaseTime = purchaseTime;
		this.payload = developerPayload;
	}
	
	@Override
	public void run() {
		boolean sendMsgToServer = false;
		String url = new IxsanoConstants().string2FromJNI("recordInAppPurchase2GeogadURL");
		AppHelper helper = new AppHelper();
		String paystatus = "Canceled";
		ArrayList<String> params = helper.getCommonParams(context);
		if (params != null) {
			// Only PURCHASED and REFUNDED set sendMsgToServer; a missing params list leaves it
			// false, so nothing is sent and quantity 0 is posted.
			switch (state) {
			case PURCHASED:
				params.add("paystatus");
				params.add("Completed");
				paystatus = "Completed";
				sendMsgToServer = true;
				break;
			case CANCELED:
				params.add("paystatus");
				params.add("Canceled");
				paystatus = "Canceled";
				sendMsgToServer = false;
				break;
			case REFUNDED:
				params.add("paystatus");
				params.add("Refunded");
				paystatus = "Refunded";
				sendMsgToServer = true;
				break;
			}
			if (productId != null) {
				params.add("productid");
				// Locale.ENGLISH keeps the uppercasing independent of the device locale, e.g.
				// "tour_a" becomes "TOUR_A" everywhere.
				params.add(productId.toUpperCase(Locale.ENGLISH));
			}
			if (transactionId != null) {
				params.add("txnid");
				params.add(transactionId);
			}
			params.add("PurchaseTime");
			// The time goes out as a plain decimal string, e.g. 1234 gives "1234".
			params.add(new StringBuilder().append(purchaseTime).toString());
			params.add("PurchaseSystem");
			params.add("GooglePlay");
		}
		boolean sendSuccess = false;
		if (sendMsgToServer == true) {
			String queryString = helper.buildQueryString(params);
			String entireResponse = helper.postToUrl(url, queryString);
			if (entireResponse != null) {
				// Success requires the exact body "RecordOK"; a null reply or any other text
				// counts as failure.
				if (entireResponse.equals("RecordOK")) {
					sendSuccess = true;
				}
			}
			if (sendSuccess == false) {
				WidgetDatabase db = new WidgetDatabase(context);
				String userAgent = helper.getUserAgent(context);
				String nickname = helper.getNickname(context);
				db.insertEntry(userAgent, nickname, paystatus, helper.getSessionId(context), productId.toUpperCase(Locale.ENGLISH), transactionId, purchaseTime, "GooglePlay");
		    	context.startService(new Intent(context, BackupService.class));
			}
		} 
    	// Same monitor as the synchronized static setObserver and clearObserver, so the observer
    	// cannot be swapped between the null check and the post.
    	synchronized (PurchaseRelay.class) {
			if (PurchaseRelay.observer != null) {
				PurchaseRelay.observer.postPurchaseResult(state, productId, sendSuccess ? 1 : 0,
		                         purchaseTime, payload);
			}
		}
	}
}
