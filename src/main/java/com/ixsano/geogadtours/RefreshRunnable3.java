/*
 * Runnable that rebuilds the stops list by calling populateList on whichever thread runs it.
 */
package com.ixsano.geogadtours;

class RefreshRunnable3 implements Runnable
{
	final TourStops stops;
	RefreshRunnable3(TourStops stops) {
		this.stops = stops;
	}

	@Override
    public void run()
    {
		stops.populateList();
    }
}
