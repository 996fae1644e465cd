package com.ixsano.geogadtours;

/**
 * Class that allows the CustomTour to post the refresh runnable from another thread.
 */
class CustomTourDelayedRefreshThread extends Thread {
	private final CustomTour tour;

	CustomTourDelayedRefreshThread(CustomTour tour) {
		this.tour = tour;
	}
	
    /**
    *  Post the delayed task.
    */
    public void run() {
    	// Only posts delayedTask; the task itself runs on uiHandler's thread.
    	tour.uiHandler.post(tour.delayedTask);
    }

}
