package com.ixsano.geogadtours;

class RemoveCallbacksRunnable implements Runnable
{
	final TourStops stops;
	RemoveCallbacksRunnable(TourStops stops) {
		this.stops = stops;
	}

	@Override
    public void run()
    {
        // Drops pending networkErrorRunnable posts before the network error shows.
        stops.handlerOne.removeCallbacks(stops.networkErrorRunnable);
        stops.showNetworkError();
    }
}
