/*
 * Runs as a timeout: it cancels any queued retryTask on retryHandler, then reports the no-location
 * message through sendErrorMessage.
 */
package com.ixsano.widget;

import com.ixsano.geogadtours.R;

class NoLocationTimeoutTask implements Runnable
{
	final TourWidget$UpdateService service;
	
	NoLocationTimeoutTask(TourWidget$UpdateService s)
	{
		service = s;
	}
	
	public void run()
  	{
      	service.retryHandler.removeCallbacks(service.retryTask);
      	service.sendErrorMessage(false, service.getApplicationContext().getString(R.string.widget_nolocation));
    }
}
