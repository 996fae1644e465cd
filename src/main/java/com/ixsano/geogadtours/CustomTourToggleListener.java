package com.ixsano.geogadtours;

import android.view.View;

class CustomTourToggleListener implements View.OnClickListener {
	
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourToggleListener(CustomTour tour) {
		this.tour = tour;
	}
	
	//Allows the user to toggle the display of the description
	public void onClick(View v) {
		// The flag is flipped before toggleDescription, so it sees the new state.
		tour.showDescription = !tour.showDescription;
		tour.toggleDescription();
	}

}
