/*
 * Click handler that logs a call action for the deal and then opens the phone dialer with the
 * deal's number.
 */
package com.ixsano.geogadtours;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class CallClickListener implements View.OnClickListener {
	final Deal deal;

	CallClickListener(Deal dp) {
		deal = dp;
	}
	
	@Override
	public void onClick(View v) {
		//Log an call action in analytics
		deal.helper.logAction(deal, "Deal", -1, -1, -1, 
				 deal.dealName, deal.dealId, 
				 deal.dealCategory, deal.dealLabel, 
				 deal.dealSource);
		
		// Each run of non-digits is removed, so "(555) 123-4567" becomes tel:5551234567.
		Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri
									.parse("tel:" + deal.phoneNumber.replaceAll("[^0-9]+", "")));
		deal.startActivity(intent);
	}
}
