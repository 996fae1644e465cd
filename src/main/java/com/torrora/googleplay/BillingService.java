package com.torrora.googleplay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.billing.ipc.MarketBillingService;
import com.billing.ipc.MarketBillingStub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Talks to the market billing service. BuyPlay makes one with new and setContext; BillingReceiver
 * starts it to hand over the market's broadcasts (response codes and purchase states).
 */
public class BillingService extends Service implements ServiceConnection {
    /**
     * The market's billing service is bound by its action and package: Android refuses an
     * implicit service intent.
     */
    static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    static final String MARKET_PACKAGE = "com.android.vending";
    static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    static MarketBillingService marketService;
    /** Requests waiting for the connection. */
    static List<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    /** Sent requests by id, until their response code comes. */
    static Map<Long, BillingRequest> requestMap = new HashMap<Long, BillingRequest>();

    public BillingService() {
        super();
    }

    public void setContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent, startId);
        return START_NOT_STICKY;
    }

    private void handleCommand(Intent intent, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_RESPONSE_CODE.equals(action)) {
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCode = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
            checkResponseCode(requestId, ResponseCode.fromIndex(responseCode));
        } else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(startId, intent.getStringExtra("inapp_signed_data"));
        }
    }

    /** Gives the response code to the request that it answers. */
    private void checkResponseCode(long requestId, ResponseCode responseCode) {
        BillingRequest request = requestMap.remove(requestId);
        if (request != null) {
            request.onResponseCode(responseCode);
        }
    }

    /**
     * Each order goes to PurchaseRelay.recordPurchase with its state; then the notifications are
     * confirmed to the market.
     */
    private void purchaseStateChanged(int startId, String signedData) {
        if (signedData == null) return;
        List<String> notifyIds = new LinkedList<String>();
        try {
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.has("notificationId")) notifyIds.add(order.getString("notificationId"));
                PurchaseRelay.recordPurchase(this, PurchaseState.fromIndex(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId", null),
                        order.getLong("purchaseTime"), order.optString("developerPayload", null));
            }
        } catch (JSONException e) {
            return;
        }
        if (!notifyIds.isEmpty()) {
            new ConfirmNotificationsRequest(this, startId, notifyIds.toArray(new String[notifyIds.size()])).execute();
        }
    }

    public boolean checkBillingSupported() {
        return new CheckSupportedRequest(this).execute();
    }

    public boolean requestPurchase(String productId, String payload) {
        return new PurchaseInfo(this, productId, payload).execute();
    }

    /**
     * Starts binding to the market billing service when it is not bound.
     * @return true when bound, else bindService's result: true when the connection will come.
     */
    public boolean isConnected() {
        if (marketService != null) return true;
        try {
            Intent intent = new Intent(MARKET_BILLING_SERVICE_ACTION);
            intent.setPackage(MARKET_PACKAGE);
            return bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
    }

    public void unbind() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // not bound
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        marketService = MarketBillingStub.asInterface(service);
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        marketService = null;
    }

    /** Sends the queued requests; stops a started service once its own requests are sent. */
    private void runPendingRequests() {
        int maxStartId = -1;
        while (!pendingRequests.isEmpty()) {
            BillingRequest request = pendingRequests.get(0);
            if (!request.trySend()) return;
            pendingRequests.remove(0);
            maxStartId = Math.max(maxStartId, request.getRequestType());
        }
        if (maxStartId >= 0) stopSelf(maxStartId);
    }
}
