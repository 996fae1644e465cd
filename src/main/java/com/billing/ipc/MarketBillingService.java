package com.billing.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface for making billing requests on the market billing service.
 */
public interface MarketBillingService extends IInterface {
    /**
     * Places a billing request.
     *
     * @param request the request bundle, holding at a minimum the name
     * of the request type to make.
     * @return the response bundle with the results from the request. The exact
     * contents of the bundle vary depending on the request type.
     * @throws RemoteException if there was a communication error while making
     * this request
     */
    public Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
