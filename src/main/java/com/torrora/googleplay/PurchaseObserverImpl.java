/*
 * Turns billing callbacks into BuyPlay dialogs. Unsupported billing gives the not-supported
 * dialog, and a purchase state picks the completed, canceled or failed dialog. A non-OK response
 * gives canceled when the user canceled and failed otherwise, while RESULT_OK shows nothing.
 */
package com.torrora.googleplay;

import android.os.Handler;

/**
 * Purchase observer that shows the result dialogs of {@link BuyPlay}.
 */
class PurchaseObserverImpl extends PurchaseObserver {

	final BuyPlay activity;
	
	
	public PurchaseObserverImpl(BuyPlay a, Handler handler) { 
		super(a, handler);
		activity=a;
	}
	


    @Override
    public void onBillingSupported(boolean supported) {
        if (!supported) {
            activity.showDialog(BuyPlay.BILLING_NOT_SUPPORTED_ID);
        }
    }

	@Override
	public void onPurchaseResult(PurchaseState e, String itemId, int quantity,
			long purchaseTime, String developerPayload) { 
		if (e==PurchaseState.PURCHASED){
			activity.showDialog(BuyPlay.PURCHASE_OK);
		}
		else if (e==PurchaseState.CANCELED) {
			activity.showDialog(BuyPlay.PURCHASE_CANCELED);
		}
		else {
			// Any state other than PURCHASED or CANCELED, such as REFUNDED, is reported as a
			// failure.
			activity.showDialog(BuyPlay.PURCHASE_FAILED);
		}
		
	}

	@Override
	public void onResponse(PurchaseInfo purchaseInfo,
			ResponseCode code) {
		// An OK response only means the request was accepted, so no dialog is shown for it.
		if (code!=ResponseCode.RESULT_OK) {
			if (code==ResponseCode.RESULT_USER_CANCELED) {
				activity.showDialog(BuyPlay.PURCHASE_CANCELED);
			}
			else {
				activity.showDialog(BuyPlay.PURCHASE_FAILED);
			}
		}
		
	}
}
