package com.ixsano.geogadtours;

/**
 * Runnable that stops the pending runnable of the CustomTour and clears the color filter of the tour image.
 */
class CustomTourAdClearRunnable implements Runnable {
	private final CustomTour tour;

	/**
	 * Constructor
	 */
	CustomTourAdClearRunnable(CustomTour tour) {
		this.tour = tour;
	}
	
	/**
	 * Remove the pending runnable and clear the color filter
	 */
	public void run() {
		// Must run at most once per handler: tour.handler is set to null below, so a second run
		// would dereference null.
		tour.handler.removeCallbacks(tour.pendingRunnable);
		tour.handler = null;
		tour.tourImage.clearColorFilter();
	}

}
