/*
 * Buy button handler: without a nickname the user gets a login prompt; otherwise the tour's ids,
 * title, price, currency and product id go to the BuyPlay activity.
 */
package com.ixsano.geogadtours;

import android.content.Intent;
import android.view.View;

import com.torrora.googleplay.BuyPlay;

class TourBuyClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourBuyClickListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onClick(View view){
    	// A null nickname counts as not logged in, so no purchase screen opens.
    	if(tour.nickname == null){
    		tour.showLoginDialog(tour.getString(R.string.login2buy));
    	}
		else{
			Intent buyIntent = new Intent(tour, BuyPlay.class);
			buyIntent.putExtra("com.torrora.googleplay.tid", tour.tourId);
			buyIntent.putExtra("com.torrora.googleplay.ctid", tour.customTourId);
			buyIntent.putExtra("com.torrora.googleplay.tsid", tour.tourStopId);
			buyIntent.putExtra("com.torrora.googleplay.title", tour.title);
			buyIntent.putExtra("com.torrora.googleplay.price", tour.price);
			buyIntent.putExtra("com.torrora.googleplay.currency", tour.currency);
			buyIntent.putExtra("com.torrora.googleplay.productid", tour.partId);  
			// Request code 1 marks this purchase when its result comes back to the tour activity.
			tour.startActivityForResult(buyIntent, 1);
		}
    }

}
