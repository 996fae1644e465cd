package com.ixsano.geogadtours;

import android.view.View;

/**
 * Listens for when the refresh button is clicked. Plays the tour again.
 */
class CustomTourRefreshClickListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourRefreshClickListener(CustomTour tour) {
		this.tour = tour;
	}
		
	@Override
	/**
	 * Handle the refresh button
	 */
	public void onClick(View v) {
		// Replays the tour, the same action as the reload and retry buttons.
		tour.playTour();
	}

}
