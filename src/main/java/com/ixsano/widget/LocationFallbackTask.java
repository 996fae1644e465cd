/*
 * Checks whether a location fix has arrived, retrying through startTask and falling back to
 * last-known fixes. Each run cancels the pending startTask and counts an attempt. Once
 * locationProvider has sent a location, it stops updates and passes the AppHelper-stored
 * coordinates to doLocationUpdate. Otherwise it reposts startTask after 1000 ms until a limit is
 * reached. It then stops updates and, with no tour stops loaded, tries the GPS and network
 * last-known fixes, sending the no-location message if neither yields one.
 */
package com.ixsano.widget;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixsano.geogadtours.IxsanoConstants;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;

class LocationFallbackTask implements Runnable
{
	final TourWidget$UpdateService service;
	
	LocationFallbackTask(TourWidget$UpdateService s)
	{
		service = s;
	}
	
	public void run()
	{
		// Removing first means this run's repost does not stack on an earlier pending one.
		service.startHandler.removeCallbacks(service.startTask);
		
		// locationAttempts counts one-second attempts; it returns to 0 when a fix arrives or the limit is
		// reached.
		service.locationAttempts++;
		
		if (service.locationProvider.isLocationSent())
		{
			service.locationAttempts = 0;
			
			AppHelper helper = new AppHelper();

			int lat = helper.getLat(service.getApplicationContext());
			int lng = helper.getLng(service.getApplicationContext());
			
			service.locationProvider.stopUpdates();
			
			// The coordinates passed on are those stored through AppHelper, not read from the
			// provider here.
			service.doLocationUpdate(lat, lng);
		}
		else
		{
			// The limit is 20 attempts with no tour stops and 80 once stops are loaded. Because
			// the count is raised before this check, a limit of 20 gives 19 reposts and the 20th
			// run gives up.
			int maxAttempts = 20;
			
        	if (service.tourStops != null && service.tourStops.length() >= 1)
         	{
         		maxAttempts = 80;
         	}
        	
        	if (service.locationAttempts < maxAttempts)
         	{
        		service.startHandler.postDelayed(service.startTask, 1000L);         		
         	}
    		else
    		{	
    			// Resetting the count lets a later run start a fresh series of attempts.
    			service.locationAttempts = 0;
    			
    			if (service.locationProvider != null)
    			{
    				service.locationProvider.stopUpdates();
    			}
    			
  				// Look for last known location fix.
         		
    			if (service.tourStops == null || service.tourStops.length() < 1)
         		{
	    			// Reached only with no tour stops loaded; with stops loaded the run ends after
	    			// stopping updates and sends no message.
	    			LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
	        		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        		
	        		int lat = 0;
	        		int lng = 0;
	        		
	        		if (loc != null)
	        		{
	        			// Degrees are scaled by IxsanoConstants.MILLION and truncated by the int
	        			// cast; with a factor of 1,000,000, 37.4219983 becomes 37421998.
	        			lat = (int)(loc.getLatitude() * IxsanoConstants.MILLION);
	        		    lng = (int)(loc.getLongitude() * IxsanoConstants.MILLION);
	        		}
	    			
	        		// The network provider is asked only when GPS gave no fix or its scaled lat or
	        		// lng equals the listed constant.
	        		if (loc == null || (lat == -99999999 || lng == -999999999) )
	        		{
	        			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        			
	        			if (loc != null)
	            		{
	        				lat = (int)(loc.getLatitude() * IxsanoConstants.MILLION);
	            		    lng = (int)(loc.getLongitude() * IxsanoConstants.MILLION);
	            		}
	        		}
	        		
	        		if (loc != null && (lat != -99999999 && lng != -999999999))
					{
						service.doLocationUpdate(lat, lng);
					}
	        		else
	        		{
	        			service.sendErrorMessage(false, service.getApplicationContext().getString(R.string.widget_nolocation));
	        		}
         		}
    		}	
		}
	}
}
