/*
 * Click handler for buying the stop. Without a nickname it only shows the login prompt with the
 * login2buy text. Otherwise it starts BuyPlay for a result, passing the tour, custom tour and stop
 * ids, the title, price, currency and part id as extras.
 */
package com.ixsano.geogadtours;

import android.content.Intent;
import android.view.View;

import com.torrora.googleplay.BuyPlay;

class BuyClickListener implements View.OnClickListener {

	BuyClickListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(View v) {
		if (act.nickname == null) {
			act.promptLogin(act.getString(R.string.login2buy));
		} else {
	        Intent intent = new Intent(act, BuyPlay.class);
	        // Each value goes under its own com.torrora.googleplay key, so the receiving activity
	        // has to read these exact names.
	        intent.putExtra("com.torrora.googleplay.tid", act.tourId);
	        intent.putExtra("com.torrora.googleplay.ctid", act.customTourId);
	        intent.putExtra("com.torrora.googleplay.tsid", act.tourStopId);
	        intent.putExtra("com.torrora.googleplay.title", act.title);
	        intent.putExtra("com.torrora.googleplay.price", act.price);
	        intent.putExtra("com.torrora.googleplay.currency", act.priceUnit);
	        intent.putExtra("com.torrora.googleplay.productid", act.partId);
	        act.startActivityForResult(intent, 1); // callback is onActivityResult()
		}	
	}
	
	private final TourStop act; 	

	
} // end class BuyClickListener
