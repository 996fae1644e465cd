/*
 * Click handler that opens the deal's URL through GetBrowser and then logs a URL action for the
 * deal in analytics.
 */
package com.ixsano.geogadtours;

import android.view.View;

class OpenUrlClickListener implements View.OnClickListener {
	final Deal deal;

	OpenUrlClickListener(Deal dp) {
		deal = dp;
	}
	
	@Override
	public void onClick(View v) {
		GetBrowser.launch(deal, deal.dealUrl);
		//Log an open URL action in analytics
		deal.helper.logAction(deal, "Deal:URL", -1, -1, -1,
								deal.dealName, deal.dealId, deal.dealCategory, deal.dealLabel, deal.dealSource);
	}
}
