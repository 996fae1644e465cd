/*
 * Button handler for the failed-purchase dialog: it closes the dialog, reports RESULT_CANCELED
 * with an empty intent and finishes BuyPlay.
 */
package com.torrora.googleplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class FailResultListener implements DialogInterface.OnClickListener {
	
	final BuyPlay activity;
	
	
	FailResultListener(BuyPlay a) {
		activity=a;
	}


	@Override
	public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Intent data=new Intent();
    	activity.setResult(Activity.RESULT_CANCELED,data);
    	activity.finish();
    }

}
