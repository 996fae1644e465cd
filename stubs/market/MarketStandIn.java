/*
 * Stand-in for the device's market billing service: the old in-app billing service (binder
 * interface com.android.vending.billing.IMarketBillingService) that the app binds with the action
 * com.android.vending.billing.MarketBillingService.BIND in the package com.android.vending.
 *
 * It answers unpaid. Billing is supported; a purchase request gets the market's checkout page
 * (a PURCHASE_INTENT) and then, as the market's RESPONSE_CODE broadcast, the code for a purchase
 * the user cancelled: never a PURCHASED state. Only a test's own call (answerPurchase) makes the
 * next purchase request of one product end bought: RESPONSE_CODE 0 and a PURCHASE_STATE_CHANGED
 * broadcast with the order. Confirmed notifications are kept for the tests to read.
 *
 * Robolectric never creates another app's service; the device's part registers this one:
 * MarketStandIn.register(application) (tests and the start runner).
 */
package stubmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.billing.ipc.MarketBillingStub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MarketStandIn extends MarketBillingStub {
    public static final ComponentName SERVICE =
            new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService");
    private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_DEVELOPER_ERROR = 5;

    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> confirmed = new ArrayList<>();
    private String productToSell;
    private long nextRequestId = 1;

    private MarketStandIn(Application app) {
        this.app = app;
    }

    /** Makes a stand-in the device's market billing service for the app, and returns it. */
    public static MarketStandIn register(Application app) {
        MarketStandIn market = new MarketStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, market);
        return market;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Test hook: the next purchase request of this product id ends bought instead of cancelled. */
    public synchronized void answerPurchase(String productId) {
        productToSell = productId;
    }

    /** The notification ids the app has confirmed (CONFIRM_NOTIFICATIONS), oldest first. */
    public synchronized List<String> confirmed() {
        return new ArrayList<>(confirmed);
    }

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        String method = request.getString("BILLING_REQUEST", "");
        if (request.getInt("API_VERSION") != 1 || !app.getPackageName().equals(request.getString("PACKAGE_NAME"))) {
            method = "";
        }
        switch (method) {
            case "CHECK_BILLING_SUPPORTED":
                response.putInt("RESPONSE_CODE", RESULT_OK);
                break;
            case "REQUEST_PURCHASE": {
                long id = nextRequestId++;
                String item = request.getString("ITEM_ID");
                String payload = request.getString("DEVELOPER_PAYLOAD");
                boolean bought = item != null && item.equals(productToSell);
                if (bought) productToSell = null;
                Intent checkout = new Intent("com.android.vending.billing.PURCHASE")
                        .setClassName(SERVICE.getPackageName(), "com.android.vending.billing.CheckoutActivity")
                        .putExtra("ITEM_ID", item);
                response.putInt("RESPONSE_CODE", RESULT_OK);
                response.putLong("REQUEST_ID", id);
                response.putParcelable("PURCHASE_INTENT",
                        PendingIntent.getActivity(app, (int) id, checkout, PendingIntent.FLAG_IMMUTABLE));
                // What the user does on the checkout page reaches the app later, as broadcasts.
                main.post(() -> endCheckout(id, item, payload, bought));
                break;
            }
            case "CONFIRM_NOTIFICATIONS":
                confirmed.addAll(Arrays.asList(request.getStringArray("NOTIFY_IDS")));
                response.putInt("RESPONSE_CODE", RESULT_OK);
                break;
            default:
                response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        }
        return response;
    }

    private void endCheckout(long requestId, String item, String payload, boolean bought) {
        app.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(app.getPackageName())
                .putExtra("request_id", requestId)
                .putExtra("response_code", bought ? RESULT_OK : RESULT_USER_CANCELED));
        if (!bought) return;
        try {
            JSONObject order = new JSONObject()
                    .put("notificationId", "notify-" + requestId)
                    .put("orderId", "order-" + requestId + "-" + System.currentTimeMillis())
                    .put("packageName", app.getPackageName())
                    .put("productId", item)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0);
            if (payload != null) order.put("developerPayload", payload);
            String data = new JSONObject().put("nonce", requestId).put("orders", new JSONArray().put(order)).toString();
            app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
                    .putExtra("inapp_signed_data", data)
                    .putExtra("inapp_signature", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
