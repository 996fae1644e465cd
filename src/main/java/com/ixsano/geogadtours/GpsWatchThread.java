package com.ixsano.geogadtours;

/**
 * Started by Ixsano when it begins waiting for a fix, and again by watchRunnable. It only hands
 * the check to the UI thread: WatchRunnable looks at the fix there and polls again until one is
 * saved.
 */
class GpsWatchThread extends Thread {
	final Ixsano ixsano;

	GpsWatchThread(Ixsano ixsano) {
		this.ixsano = ixsano;
	}

	@Override
	public void run() {
		// A closing activity (no provider, or already gone on) needs no more checks.
		if (!ixsano.isFinishing())
			ixsano.watchHandler.post(new WatchRunnable(ixsano));
	}
}
