package com.ixsano.geogadtours;

import android.view.View;

/**
 * Listens for when the back button is clicked. Finishes this activity.
 */
class CustomTourCloseListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourCloseListener(CustomTour tour) {
		this.tour = tour;
	}
	
	@Override
	/**
	 * Handle the back button
	 */
	public void onClick(View v) {
		// Finishes the tour activity; nothing is confirmed or saved here.
		tour.finish();
	}

}
