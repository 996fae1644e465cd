package com.ixsano.geogadtours;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	
	RefreshClickListener(TourStop act) {
		this.act = act;
	}

	public void onClick(View v) {
		// Tapping the view opens the stop on the map through TourStop.openMap.
		act.openMap();
	}
	
	private final TourStop act; 
	
} // end class RefreshClickListener
