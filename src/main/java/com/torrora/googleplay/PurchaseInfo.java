/*
 * Sends one purchase request for a product to the market billing service, launches the checkout
 * intent that comes back, and later passes the response code to PurchaseRelay. submit builds and
 * sends the request bundle and returns the request id from the reply.
 */
package com.torrora.googleplay;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * A REQUEST_PURCHASE request: the market answers with the intent of its checkout page, and later
 * with a response code that goes to the observer.
 */
class PurchaseInfo extends BillingRequest {
    final String productId;
    final String developerPayload;

    PurchaseInfo(BillingService service, String productId, String developerPayload) {
        super(service, -1);
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    @Override
    protected long submit() throws RemoteException {
        Bundle request = createRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);
        // The payload key is added only for a non-null payload, so a null payload sends no
        // DEVELOPER_PAYLOAD entry.
        if (developerPayload != null) request.putString("DEVELOPER_PAYLOAD", developerPayload);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        handleResponse("requestPurchase", response);
        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        // When the reply has no checkout intent, nothing is launched and NO_REQUEST_ID is returned
        // instead of the reply's id.
        if (pendingIntent == null) return BillingConstants.NO_REQUEST_ID;
        PurchaseRelay.startIntent(pendingIntent, new Intent());
        // A reply without REQUEST_ID also gives NO_REQUEST_ID.
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }

    @Override
    protected void onResponseCode(ResponseCode respCode) {
        PurchaseRelay.dispatchResponse(service, this, respCode);
    }
}
