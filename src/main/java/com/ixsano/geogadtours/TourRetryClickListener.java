package com.ixsano.geogadtours;

import android.view.View;

class TourRetryClickListener implements View.OnClickListener {
	final Tour tour;
	
	TourRetryClickListener (Tour tab){
		tour = tab;
	}
	
			
	public void onClick(View view) {
		tour.openMap();
	}
}
