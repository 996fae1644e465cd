package com.ixsano.geogadtours;

class TourHideRunnable implements Runnable {
	final Tour tour;
	
	TourHideRunnable (Tour tour){
		this.tour = tour;
	}
			
	@Override
	public void run() {
		// Cancels any uiRunnable still queued on the handler before populating, so that callback
		// does not run afterward.
		tour.handler.removeCallbacks(tour.uiRunnable);
		tour.populateViews();										// proceed
	}

}
