package com.ixsano.geogadtours;

import android.content.Intent;
import android.view.View;

import com.torrora.googleplay.BuyPlay;

/**
 * OnClickListener for the buy button. Launches the BuyPlay activity.
 */
class CustomTourBuyClickListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourBuyClickListener(CustomTour tour) {
		this.tour = tour;
	}
	
	@Override
	/**
	 * Handle the buy button
	 */
	public void onClick(View v) {
		// Buying requires a logged-in user; otherwise only the login prompt is shown and no
		// purchase starts.
		if (tour.userId == null) {
			tour.showLoginDialog(tour.getString(R.string.login2buy));
		} else {
			Intent appIntent = new Intent(tour, BuyPlay.class);
			// The extra keys carry the com.torrora.googleplay prefix; the receiving activity must
			// read the same names.
			appIntent.putExtra("com.torrora.googleplay.tid", this.tour.tourId);
			appIntent.putExtra("com.torrora.googleplay.ctid", this.tour.customTourId);
			appIntent.putExtra("com.torrora.googleplay.tsid", this.tour.tourStopId);
			appIntent.putExtra("com.torrora.googleplay.title", this.tour.title);
			appIntent.putExtra("com.torrora.googleplay.price", this.tour.price);
			appIntent.putExtra("com.torrora.googleplay.currency", this.tour.currency);
			appIntent.putExtra("com.torrora.googleplay.productid", this.tour.partId);
			// Request code 1 marks this purchase when the result comes back to the tour.
			tour.startActivityForResult(appIntent, 1);
		}
	}
}
