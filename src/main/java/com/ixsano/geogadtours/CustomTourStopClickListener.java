package com.ixsano.geogadtours;

import android.view.View;

/**
 * OnClickListener for each tour stop.
 */
class CustomTourStopClickListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourStopClickListener(CustomTour tour) {
		this.tour = tour;
	}

	@Override
	public void onClick(View v) {
		// launch the tour stop whose number is stored in the view's tag
        String tag = (String) v.getTag();
        // A view without a tag launches stop -1. A tag must be a decimal string, or parseInt
        // throws.
        int number = -1;
        if (tag != null) {
        	number = Integer.parseInt(tag, 10);
        }
        TourStop.launch(tour, number, tour.customTourId, -1, null, false, false, tour.getString(R.string.custom_tour_label), null);
	}
}
