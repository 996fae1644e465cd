package com.ixsano.geogadtours;

import android.view.View;

/**
 * OnClickListener that lets the user play the tour again
 */
class CustomTourRetryListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourRetryListener(CustomTour tour) {
		this.tour = tour;
	}
	
	@Override
	/**
	 * Play the tour
	 */
	public void onClick(View v) {
		// Replays the tour, the same action as the reload and refresh buttons.
		tour.playTour(); //try refreshing the tour again
	}

}
