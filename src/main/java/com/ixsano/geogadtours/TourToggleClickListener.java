/*
 * Click handler that flips the tour's showDescription flag before calling updateDescription, so
 * that call sees the new value.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TourToggleClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourToggleClickListener (Tour tour){
		this.tour = tour;
	}
	
			
	public void onClick(View view){
		tour.showDescription = !tour.showDescription;
		tour.updateDescription();
	}

}
