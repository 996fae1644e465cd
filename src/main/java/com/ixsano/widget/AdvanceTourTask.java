/*
 * Moves the widget to the next tour stop. It cancels the pending refreshTask, advances
 * currentIndex, wraps the index to 0, and shows that stop, sending the tap message if
 * updateContents throws.
 */
package com.ixsano.widget;

import com.ixsano.geogadtours.R;

class AdvanceTourTask implements Runnable
{
	final TourWidget$UpdateService service;
	
	AdvanceTourTask(TourWidget$UpdateService s)
	{
		service = s;
	}
	
	public void run()
    {
    	service.refreshHandler.removeCallbacks(service.refreshTask);
    	
        service.currentIndex++;
        
        // Only the first ten stops rotate: with 15 stops, index 9 becomes 10 and wraps to 0.
        if (service.currentIndex >= 10 || service.currentIndex >= service.tourStops.length())
        {
        	service.currentIndex = 0;
        }
        
        try 
    	{
        	service.updateContents(service.currentIndex);	
    	}
    	catch (Exception e)
    	{
    		service.sendErrorMessage(true, service.getApplicationContext().getString(R.string.widget_tap));
    	}	
    }
}
