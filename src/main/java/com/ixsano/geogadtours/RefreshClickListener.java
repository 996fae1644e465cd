package com.ixsano.geogadtours;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	
	RefreshClickListener(TourStop act) {
		this.act = act;
	}

	public void onClick(View v) {
		// Tapping the view refreshes the stop through TourStop.refresh.
		act.refresh();
	}
	
	private final TourStop act; 
	
} // end class RefreshClickListener
