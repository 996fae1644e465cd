/*
 * Sends CONFIRM_NOTIFICATIONS for the given notification ids. The response code is decoded through
 * handleResponse. The returned REQUEST_ID, or NO_REQUEST_ID when absent, decides whether trySend
 * registers the request for a later reply.
 */
package com.torrora.googleplay;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A class representing a CONFIRM_NOTIFICATIONS request.
 */


class ConfirmNotificationsRequest extends BillingRequest {
	private final BillingService service3;
	private final String[] notificationIds;
    public ConfirmNotificationsRequest(BillingService service, int startId, String[] notifyIds) {
        // startId is stored as the request type.
        super(service, startId);
        service3=service;
        notificationIds = notifyIds;
    }

    @Override
    protected long submit() throws RemoteException {
        Bundle request = createRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notificationIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        handleResponse("confirmNotifications", response);
        // A missing REQUEST_ID gives -1, which trySend skips because only ids of 0 or more are
        // registered.
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }
}
