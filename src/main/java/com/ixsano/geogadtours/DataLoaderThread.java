package com.ixsano.geogadtours;

import android.os.SystemClock;

/**
 * Times the wait for a fix. Started by Ixsano when the wait begins, it queues loaderRunnable for
 * when the wait (pollInterval, set by GeoLocTime) is over; started then by loaderRunnable with
 * still no fix, it sends the user to pick the location on the map.
 */
class DataLoaderThread extends Thread {
	final Ixsano ixsano;

	DataLoaderThread(Ixsano ixsano) {
		this.ixsano = ixsano;
	}

	@Override
	public void run() {
		// With a fix saved, WatchRunnable goes on to the next screen.
		if (ixsano.isFinishing() || ixsano.gpsChecker.isLocationSent())
			return;
		// lastFixTime holds the time startUpdates began the wait until a fix arrives.
		if (SystemClock.uptimeMillis() - ixsano.gpsChecker.lastFixTime < ixsano.pollInterval) {
			ixsano.loaderHandler.postDelayed(ixsano.loaderRunnable, ixsano.pollInterval);
		} else {
			ixsano.loaderHandler.post(new IxsanoExitTask(ixsano));
		}
	}
}
