/*
 * Click handler that sends the shared Deal screen back through Mapper with the deal's id and map
 * extras, then logs a back action in analytics.
 */
package com.ixsano.geogadtours;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final Deal deal;

	BackClickListener(Deal dp) {
		deal = dp;
	}
	
	@Override
	public void onClick(View v) {
		Mapper.launchWithExtras(deal, -1, -1, -1, deal.dealId, "Back", deal.mapExtras);

		//Log an back action in analytics
		deal.helper.logBackAction(deal, "Deal", -1, -1, -1, 
							deal.dealName, deal.dealId, deal.dealCategory, deal.dealLabel, 
							deal.dealSource);
	}
}
