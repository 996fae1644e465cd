package com.ixsano.geogadtours;

/**
 * Class that allows the CustomTour to call the refresh runnable on another thread.
 */
class CustomTourRefreshThread extends Thread {
	private final CustomTour tour;

	CustomTourRefreshThread(CustomTour tour) {
		this.tour = tour;
	}
	
    /**
    *  Call the delayed task.
    */
    public void run() {
    	// Posts delayedTask, which then runs on uiHandler's thread.
    	tour.uiHandler.post(tour.delayedTask);
    }

}
