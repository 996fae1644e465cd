package com.ixsano.geogadtours;

class TourHideRunnable implements Runnable {
	final Tour tour;
	
	TourHideRunnable (Tour tab){
		tour = tab;
	}
			
	@Override
	public void run() {
		// Cancels any topAdListener still queued on loadThread before populating, so that callback
		// does not run afterward.
		tour.loadThread.removeCallbacks(tour.topAdListener);
		tour.populateTour();										// proceed
	}

}
