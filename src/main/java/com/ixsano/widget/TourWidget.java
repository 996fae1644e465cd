/*
 * Relays widget events to TourWidget$UpdateService: each update broadcast and each restart action
 * start the service, and onDeleted deletes the ringtone and then stops the service.
 */
package com.ixsano.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.ixsano.geogadtours.AppHelper;

public class TourWidget extends AppWidgetProvider
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
	    super.onReceive(context, intent);
	    final String action = intent.getAction();
	    // This is the action that the service's init and error messages attach to their tap
	    // targets, so a tap on either message starts the service again.
	    if (action.equals("com.ixsano.widget.RESTART_AFTER_ERR"))
	    {
	    	//Restart the service
	    	context.startService(new Intent(context, TourWidget$UpdateService.class));
	    }
    }
	@Override
	  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	  {
		  //Start a service to update the text of the Widget
		context.startService(new Intent(context, TourWidget$UpdateService.class));
	  }

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		//Delete ringtone
		new AppHelper().deleteRingtone(context);
		context.stopService(new Intent(context, TourWidget$UpdateService.class));
	}
}
