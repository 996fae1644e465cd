package com.ixsano.geogadtours;

import android.view.View;

/**
 * OnClickListener that plays the tour again
 */
class CustomTourReloadListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourReloadListener(CustomTour tour) {
		this.tour = tour;
	}
	
	@Override
	/**
	 * Play the tour
	 */
	public void onClick(View v) {
		// Replays the tour, the same action as the retry and refresh buttons.
		tour.playTour();; //try to reload the tour
	}

}
