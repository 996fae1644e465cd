/*
 * Share button handler that passes the tour's stop, custom tour and tour ids plus its JSON to the
 * helper.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourSendClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourSendClickListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onClick(View view) {
		tour.helper.shareItem(tour, tour.tourStopId, tour.customTourId, tour.tourId, -1, -1, -1, -1, tour.tourJson);
    }
}
