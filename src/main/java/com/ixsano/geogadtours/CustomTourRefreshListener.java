package com.ixsano.geogadtours;

import android.view.View;

/**
 * Listens for clicks on the map button. Opens the map.
 */
class CustomTourRefreshListener implements View.OnClickListener {
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourRefreshListener(CustomTour tour) {
		this.tour = tour;
	}
		
	@Override
	/**
	 * Open the map
	 */
	public void onClick(View v) {
		// Opens the map; this listener does no refresh.
		tour.openMap();
	}

}
