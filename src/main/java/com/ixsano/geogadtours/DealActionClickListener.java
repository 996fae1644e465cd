/*
 * Click handler that passes the deal's identifying fields and data to the helper's deal-action
 * handling.
 */
package com.ixsano.geogadtours;

import android.view.View;

class DealActionClickListener implements View.OnClickListener {
	final Deal deal;
	
	DealActionClickListener(Deal dp) {
		deal = dp;
	}
	
	@Override
	public void onClick(View v) {
		deal.helper.handleDealAction(deal, -1, -1, -1, deal.dealId, deal.dealName, deal.dealCategory, deal.dealLabel, 
				deal.dealData);
	}
}
