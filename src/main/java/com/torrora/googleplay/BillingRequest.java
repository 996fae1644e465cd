package com.torrora.googleplay;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * One request to the market billing service. Subclasses build and send their bundle in submit.
 */
abstract class BillingRequest {
    
    private final int requestType;
    final BillingService service;
    protected long requestId;
    
    public BillingRequest(BillingService service, int requestType) {
        this.service = service;
        this.requestType = requestType;
    }

    /**
     * A subclass should implement this method to make its request to MarketBillingService.
     * @return the request ID associated with the request or
     *         {@link BillingConstants#NO_REQUEST_ID} if it has none.
     * @throws RemoteException if the request could not be sent
     */
    protected abstract long submit() throws RemoteException;

    public int getRequestType() {
        return requestType;
    }
    
    /**
     * Every request names its method, API version 1 and the calling package.
     */
    protected Bundle createRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }
    
    protected void handleResponse(String methodName, Bundle response) {
    	ResponseCode.fromIndex(response.getInt("RESPONSE_CODE"));
    }
    
    /**
     * Run the request, starting the connection if necessary.
     * @return true if the request was sent or queued until the service
     *         connects, false otherwise.
     */
    public boolean execute() {
        // A request is sent directly when possible. Otherwise it is queued only while
        // isConnected() is true; if not, the caller gets false.
        if (!trySend()) {
            if (service.isConnected()) {
                BillingService.pendingRequests.add(this);
            } else {
                return false;
            }
        }
        return true;
    }
    
    protected void onRemoteException(RemoteException e) {
        // Clearing the shared service makes later trySend calls return false until it is set
        // again.
        BillingService.marketService = null;
    }
    
    protected void onResponseCode(ResponseCode respCode) {
    }
    
    /**
     * Runs the request directly if we are connected to the service.
     * @see #execute()
     * @return true if the request was sent
     */
    public boolean trySend() {
        if(BillingService.marketService != null) {
            try {
                requestId = submit();
                // Register the request because we'll get a response later.
                if (requestId >= 0) BillingService.requestMap.put(requestId, this);
                return true;
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        }
        return false;
    }
}
