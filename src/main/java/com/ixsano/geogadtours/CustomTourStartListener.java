package com.ixsano.geogadtours;

import android.view.View;

/**
* OnClickListener that reports the start of the tour
*/
class CustomTourStartListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourStartListener(CustomTour tour) {
		this.tour = tour;
	}
	
	/**
	 * Reports the start with the stop, custom tour and tour ids, and passes -1 for the four other
	 * numeric arguments.
	 */
	@Override
	/**
	 * Report the tour start
	 */
	public void onClick(View v) {
		// start the tour now
		tour.helper.shareItem(tour, tour.tourStopId, tour.customTourId, tour.tourId,
				-1, -1, -1, -1, tour.tourJson);
	}

}
