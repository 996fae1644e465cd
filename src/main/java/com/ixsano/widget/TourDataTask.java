/*
 * Fetches tour data on an AsyncTask worker thread and applies it on the UI thread. doInBackground
 * passes the first argument to service.doHTTPCall, and onPostExecute hands the returned text to
 * showResult.
 */
package com.ixsano.widget;

import android.os.AsyncTask;

import com.ixsano.geogadtours.R;

class TourDataTask extends AsyncTask
{
    final TourWidget$UpdateService service;
    
    TourDataTask(TourWidget$UpdateService s)
    {
            service = s;
    }
    
    protected String fetchData(String... address)
    {
        return service.doHTTPCall(address[0]);
    }

    protected void showResult(String result)
    {
            // A null response shows the no-wifi message; text that makes parseTourStops throw
            // shows the tap message instead.
            if (result != null)
            {
                    try
                    {
                            service.parseTourStops(result);
                    }
                    catch(Exception e)
                    {
                            service.sendErrorMessage(false, service.getApplicationContext().getString(R.string.widget_tap));
                    }
            }
            else
            {
                    service.sendErrorMessage(false, service.getApplicationContext().getString(R.string.widget_nowifi));
            }
    }

	@Override
	protected Object doInBackground(Object... args)
	{
		return fetchData((String[])args);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		showResult((String)o);
	}
}
