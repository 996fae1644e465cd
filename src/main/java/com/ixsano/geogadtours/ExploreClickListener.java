/*
 * Click handler that calls Explore.launch with the owning TourStop and ignores the clicked view.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ExploreClickListener implements View.OnClickListener {
	
	ExploreClickListener(TourStop act) {
		this.act = act;
	}
	
	@Override
	public void onClick(View v) {
		Explore.launch(act); 		
	}
	
	private final TourStop act; 
	
} // end class ExploreClickListener
