package com.ixsano.geogadtours;

class PostRunnerThread extends Thread
{
	final TourStops stops;
	PostRunnerThread(TourStops stops) {
		super();
		this.stops = stops;
	}

	@Override
	public void run() {
        // Runs populateRunnable on handlerOne's thread, not on this thread.
        stops.handlerOne.post(stops.populateRunnable);
	}
}
