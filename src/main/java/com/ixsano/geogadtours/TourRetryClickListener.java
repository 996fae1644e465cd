/*
 * Click handler that only calls the tour's openMap method, ignoring the view.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourRetryClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourRetryClickListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onClick(View view) {
		tour.openMap();
	}
}
