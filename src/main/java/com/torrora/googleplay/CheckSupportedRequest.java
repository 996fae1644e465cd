/*
 * Sends CHECK_BILLING_SUPPORTED synchronously and hands the answer to PurchaseRelay as a boolean
 * straight away.
 */
package com.torrora.googleplay;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A class representing a CHECK_BILLING_SUPPORTED request.
 */


class CheckSupportedRequest extends BillingRequest {
	private final BillingService service2;
    public CheckSupportedRequest(BillingService service) {
        // -1 is stored as the request type.
        super(service, -1);
        service2=service;
    }

    @Override
    protected long submit() throws RemoteException {
        Bundle request = createRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        // Comparing to the ordinal relies on ResponseCode keeping the service's numbering.
        PurchaseRelay.dispatchBillingSupported(response.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK.ordinal());
        // Returns no id, so trySend never registers this request for a later reply.
        return BillingConstants.NO_REQUEST_ID;
    }
}
