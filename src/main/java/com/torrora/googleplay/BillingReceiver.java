/*
 * Forwards each broadcast to BillingService by starting it with a new intent that has the same
 * action.
 */
package com.torrora.googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the market's broadcasts and hands them to BillingService. */
public class BillingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent command = new Intent(intent.getAction());
        command.setClass(context, BillingService.class);
        // Extras are copied only when present, so an intent without extras reaches the service
        // with its action alone.
        if (intent.getExtras() != null) command.putExtras(intent.getExtras());
        context.startService(command);
    }
}
