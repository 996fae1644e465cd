package com.ixsano.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ixsano.geogadtours.AppHelper;

/**
 * Receiver that reschedules the poll task when the poll time changes
 *
 */
    class RefreshAlarmReceiver extends BroadcastReceiver {
	    
    	final TourWidget$UpdateService service;
    	
    	RefreshAlarmReceiver(TourWidget$UpdateService service) {
			super();
			this.service = service;
		}


		/**
		 * Only the poll-time update action is acted on; other actions are ignored.
		 */
		@Override
	    public void onReceive(final Context context, final Intent intent) {
			//Change poll time and timing	    	
	    	if (intent.getAction().equals(WidgetSettings.pollTimeUpdateAction)) {
				//Poll time in minutes
				final AppHelper sh = new AppHelper();
				// Minutes become milliseconds, so 15 gives 900000; any pending poll is removed
				// first so only one stays scheduled.
				int delayInMinutes = sh.getPollTime(context);
				
				//Setup to start after the first poll until the end of time
				if (service.pollHandler == null) {
					service.pollHandler = new Handler();
				} else {
					//Clear callbacks from handler
					service.pollHandler.removeCallbacks(service.pollTask);
				}
				
				//Repost poll task
				service.pollHandler.postDelayed(service.pollTask, (60 * delayInMinutes * 1000));
	    	}
	    }

	}
