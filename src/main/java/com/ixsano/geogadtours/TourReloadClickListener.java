/*
 * Click handler that only calls the tour's startPlayer method.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourReloadClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourReloadClickListener (Tour tour){
		this.tour = tour;
	}
	
	public void onClick(View view) {
		tour.startPlayer();
	}
}
