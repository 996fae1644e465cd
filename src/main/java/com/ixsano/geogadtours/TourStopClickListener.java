/*
 * Opens the TourStop screen for the stop index stored as the clicked view's string tag.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourStopClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourStopClickListener (Tour tour){
		this.tour = tour;
	}
	
			
	@Override
	public void onClick(View v) {
		String tagStr = (String) v.getTag();
		// Without a tag the index stays -1; a non-numeric tag makes parseInt throw.
		int index = -1;
	   	if(tagStr != null)
	   		index = Integer.parseInt(tagStr, 10);
	   	TourStop.launch(tour, index, -1, tour.tourId, null, false, false, tour.getString(R.string.tour_label), null);
	}

}
