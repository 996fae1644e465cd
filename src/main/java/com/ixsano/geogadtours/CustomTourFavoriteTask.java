package com.ixsano.geogadtours;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * An async task for saving favorites
 *
 */
class CustomTourFavoriteTask extends BackgroundTask {
	/**
	 * Sends the tour to the server as a favorite off the UI thread, then reports the outcome back
	 * to the tour.
	 */
	private final CustomTour tour;

	/**
	 * Constructor
	 */
	CustomTourFavoriteTask(CustomTour tour) {
		this.tour = tour;
	}

	/**
	 * Save a user's favorite custom tour to the server
	 */
	public String saveFavorite(Void... params) {
		IxsanoConstants strings = new IxsanoConstants();
		String urlStr = strings.string2FromJNI("add2FavesURL");
		
		// build the post parameters
		ArrayList<String> getParams = tour.helper.getCommonParams(tour);
		// Sends the same common and tracking parameters as the content loader, as a form body.
		ArrayList<String> postParams = tour.addTrackingParams(getParams);
		String query = tour.helper.buildQueryString(postParams);
		
		HttpsURLConnection connection = null;
		String result;
		try {
            // create URL
            URL url = new URL(urlStr);
            
            // open connection
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            
            // headers and method
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Connecting and reading each wait at most 5000 ms; a timeout becomes an IOException
            // and a null result.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "IxsanoAndroid");
            // Output
            connection.connect();
            // write the parameters to the connection
    		if (query.length() > 0) {
    			OutputStream out = null;
    			try {
    				out = connection.getOutputStream();
    				OutputStreamWriter wr = new OutputStreamWriter(out);
    				wr.write(query);
    				wr.flush();
    				// Closing the writer also closes out; the finally block still closes out if
    				// the write throws.
    				wr.close();
    			} finally {
    				if (out != null) {
    					out.close();
    				}
    			}
    		}
            // Input
            StringBuffer sb = new StringBuffer();
            InputStream httpsResponse = null;
            try {
            	// Lines are joined without separators, so a reply of "FavesOK" followed by a
            	// newline reads as "FavesOK".
            	httpsResponse = connection.getInputStream();
            	if (httpsResponse != null) {
            		BufferedReader reader = new BufferedReader(new InputStreamReader(httpsResponse));
            		String inputLine;
            		while ((inputLine = reader.readLine()) != null)
            			sb.append(inputLine);
            	}
            	result = sb.toString();
            } finally {
            	if (httpsResponse != null) {
            		httpsResponse.close();
            	}
            }
		} catch(IOException e) { //as we cannot recover, we log the error
	       	// error handling here
			tour.logError("Problem in Android.CustomTour.IOException: Could not save favorite for " +
					query + ". Message is " + e.getMessage());
		    // A null result is reported to the tour as a failed save.
		    result = null;
		} catch(Exception e) { //Only catch this to guarantee that we release the socket even if we get an unexpected error
			// error handling here
			tour.logError("Problem in Android.CustomTour.Exception: Could not save favorite for " +
					query + ". Message is " + e.getMessage());
            result = null;
		} finally {
        	// don't forget to close our connection
			try {
				// If the URL could not be created, connection is still null here; that exception
				// is caught below.
				connection.disconnect();
			} catch(Exception ex) {
				tour.logError("Problem in Android.CustomTour.Exception: Exception while closing streams for add2FavesURL is " +
						query + ". Message is " + ex.getMessage());
				// A failing disconnect discards any reply already read and returns null, which
				// counts as failure.
				return null;
			}
		}
		return result;
    }
    
	/**
	 * Show the result of saving the favorite
	 * @param saveResult the response that was returned from the server
	 */
	public void showSaveResult(String saveResult) {
		//check the result
		if(saveResult != null && saveResult.equals("FavesOK")) { //a save is successful
			tour.onFavesReceived(); //show the user that the favorite was saved successfully
		} else { //this is not a good result, so report an error
			tour.onFavesFailed();
		}
	}

  	/** 
	 * Save the favorite in the background
	 */
	@Override
	public Object doInBackground(Object... params) {
		return saveFavorite((Void[]) params);
	}


	/** 
	 * Show the result of the save
	 */
	@Override
	public void onPostExecute(Object result) {
		// Receives the String returned by doInBackground, or null after any error.
		showSaveResult((String) result);
	}

}
