package com.ixsano.geogadtours;

class WatchRunnable implements Runnable {
	final Ixsano activity;

	WatchRunnable(Ixsano activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		// Polls every 2000 ms until a fix has been saved. Removing pending callbacks first keeps
		// only one poll queued.
		activity.watchHandler.removeCallbacks(activity.watchRunnable);
		boolean locationSent =
			activity.gpsChecker.isLocationSent();
		if (locationSent) {
			if (activity.mapView != null) {
				AppHelper helper = new AppHelper();
				float latitude = helper.getLat(activity
						.getApplicationContext())
				/1E06F;
				float longitude = helper.getLng(activity
						.getApplicationContext())
				/1E06F;
				// Stored coordinates are divided by 1E06F to get degrees, so 37774900 becomes
				// 37.7749.
				float centerLat = helper.getLat(activity)
						/1E06F;
				float centerLng = helper.getLng(activity)
						/1E06F;
				activity.mapView
					.setCenter(centerLat, centerLng);
			} else {
				AppHelper helper = new AppHelper();
				float latitude = helper.getLat(activity)
						/ 1E06F;
				float longitude = helper.getLng(activity)
						/ 1E06F;
				// With no map to centre, updates stop, the next screen opens and the activity closes once a
				// fix exists. With the map, IxsanoButtonListener does that when the map arrives.
				if (activity.gpsChecker != null)
					activity.gpsChecker.stopUpdates();

				activity.openNextActivity();
				activity.finish();
			}

		} else {
			activity.watchHandler.postDelayed(activity.watchRunnable, 2000);
		}
	}
}
