/*
 * Runs initView once the map view reports its angles loaded, treating a null map view as ready.
 * Otherwise it clears any queued showMapRunnable and re-posts it.
 */
package com.ixsano.geogadtours;

class HoldMeUpStatusPoller implements Runnable {
	final HoldMeUp holder;

	HoldMeUpStatusPoller(HoldMeUp holder) {
			this.holder = holder;
	}
		
	public void run() {
		holder.mapHandler.removeCallbacks(holder.showMapRunnable);
		if ((holder.mapView == null) || (holder.mapView.anglesLoaded)) holder.initView();
		else holder.mapHandler.postDelayed(holder.showMapRunnable, 100);// 10 times a second watch for map ready
	}
}
