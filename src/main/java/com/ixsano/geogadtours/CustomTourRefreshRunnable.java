package com.ixsano.geogadtours;

class CustomTourRefreshRunnable implements Runnable {
	
	private final CustomTour tour;
	
	/**
	 * Constructor
	 */
	CustomTourRefreshRunnable(CustomTour tour) {
		this.tour = tour;
	}
	
	
    /**
    *  Removes the pending delayed task and re-populates the tour.
    */
    public void run() {
    	// The queued delayedTask is removed first, so it cannot repopulate the tour a second time.
    	tour.uiHandler.removeCallbacks(tour.delayedTask);
    	tour.populateTour();
    }

}
