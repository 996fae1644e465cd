package com.ixsano.widget;

import com.ixsano.geogadtours.AppHelper;

/**
 * Refresh Task
 */
class RefreshTask implements Runnable {
	
	final TourWidget$UpdateService service;
	
	RefreshTask(TourWidget$UpdateService service) {
		this.service = service;
	}


	@Override
	public void run() {
		//Clear pending callbacks
		service.pollHandler.removeCallbacks(service.pollTask);
		// Both pending tasks are removed first, so each run leaves exactly one start and one poll
		// queued.
		service.startHandler.removeCallbacks(service.startTask);
		
		//Restart the updates, so the start task waits for a fix from where the device is now
		service.locationProvider.stopUpdates();
		service.locationProvider.startUpdates();

		//Give a short delay
		service.startHandler.postDelayed(service.startTask,
				1 * 1000);

		//Setup next callback time from the poll time in minutes
		AppHelper sh = new AppHelper();
		// The next poll is timed from now, so 30 minutes posts the task 1800000 ms ahead.
		int delayInMinutes = sh.getPollTime(service.getApplicationContext());

		//repost for next update
		service.pollHandler.postDelayed(service.pollTask, (60 * delayInMinutes * 1000));		
	}

}
