package com.ixsano.geogadtours;

import android.view.View;

/**
 * OnClickListener that shows the loginCall
 */
class CustomTourLoginClickListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourLoginClickListener(CustomTour tour) {
		this.tour = tour;
	}
	
	@Override
	/**
	 * Launch the login call
	 */
	public void onClick(View v) {
		// Starts the login flow with the tour activity as its context.
		LoginCall.launch(tour);
	}

}
