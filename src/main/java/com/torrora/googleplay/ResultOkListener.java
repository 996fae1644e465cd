/*
 * Button handler for the success dialog: it returns RESULT_OK, adds the raw product id under
 * "ProductID" when there is one, and finishes BuyPlay.
 */
package com.torrora.googleplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ResultOkListener implements DialogInterface.OnClickListener {
	
	final BuyPlay activity;
	
	ResultOkListener(BuyPlay a) {
		activity=a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    	Intent data=new Intent();
    	if (activity.productId!=null) data.putExtra("ProductID", activity.productId);
    	activity.setResult(Activity.RESULT_OK,data);
    	activity.finish();
    }
}
