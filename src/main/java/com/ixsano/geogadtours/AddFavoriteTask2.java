/*
 * Posts the tour's common and tracking parameters as a form body to an HTTPS endpoint whose
 * address comes from IxsanoConstants, then tells the tour whether the server accepted the
 * favorite. doInBackground runs addFavorite on the worker side and hands its response text to
 * onPostExecute, which passes it to handleFavoriteResult. Every failure path reports through
 * tour.showError and yields null, which the result handler treats as a problem.
 */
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

class AddFavoriteTask2 extends BackgroundTask {
	/**
	 * Supplies the parameter helper, the tracking parameters and all user feedback, both on the
	 * worker side and the UI side.
	 */
	final Tour tour;
	AddFavoriteTask2(Tour theTour) {
		tour = theTour;
	}
	
	@Override
	public Object doInBackground(Object... o) {
		// The passed arguments are not used by addFavorite; only the tour's state shapes the
		// request.
		return addFavorite((Void[]) o);
	}
	
	@Override
    public void onPostExecute(Object o) {
		handleFavoriteResult((String) o);
    }
	
	public String addFavorite(Void... urls) {
		String str = new IxsanoConstants().string2FromJNI("add2FavesURL");
		// Parameters form a flat list of alternating names and values, which buildQueryString
		// turns into the request body.
		ArrayList<String> parameters = tour.helper.getCommonParams(tour);
		ArrayList<String> parameters2 = tour.appendTrackingParams(parameters);
		String urlParameters = tour.helper.buildQueryString(parameters2);
		HttpsURLConnection conn = null;
		try {  
			URL url = new URL(str);
		    conn = (HttpsURLConnection) url.openConnection();
		    conn.setRequestMethod("POST");
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    conn.setConnectTimeout(5000);
		    conn.setReadTimeout(5000);
		    conn.setRequestProperty("User-Agent", "IxsanoAndroid");
		    //now sending over the data
		    conn.connect();
		    // An empty query string sends no body at all, only the bare POST.
		    if (urlParameters.length() > 0) {
		    	OutputStream os = null;
			    try {
			   		os = conn.getOutputStream();
			   		OutputStreamWriter osw = new OutputStreamWriter(os);
			   		osw.write(urlParameters);
			   		osw.flush();
			   		osw.close();
			   	} finally {
		    		if (os != null) {
		    			os.close();
		    		}
		    	}
		    }
			//after sending over the information, we can now get back the response
			StringBuffer responseBuf = new StringBuffer();
	    	InputStream inputStream = null;
	    	try {
	    		inputStream = conn.getInputStream();
		    	if (inputStream != null) {
		    		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		    		String line;
		    		// readLine drops line terminators, so a multi-line reply is joined without
		    		// separators before the handler compares it.
		    		while ((line = reader.readLine()) != null) {
		    			responseBuf.append(line);
		    		}
		    	}
		        return responseBuf.toString();
	    	} finally {
	    		if (inputStream != null) {
	    			inputStream.close();
	    		}
	    	}
	    	
	    }
		catch (IOException ex2) {
			// After either catch branch, control goes through the disconnect below and ends at the
			// final return null.
			tour.showError("Problem in Android.Tour.IOException: Could not save favorite for " + urlParameters + ". Message is " + ex2.getMessage());
		}
		catch (Exception ex) {
			tour.showError("Problem in Android.Tour.Exception: Could not save favorite for " + urlParameters + ". Message is " + ex.getMessage());
		} finally {
			// Runs on success too, after the response text has already been chosen as the return
			// value.
			try {
				conn.disconnect();
			}
			catch (Exception ex5) {
				tour.showError("Problem in Android.Tour.Exception: Exception while closing streams for add2FavesURL is " + urlParameters + ". Message is " + ex5.getMessage());
				return null;
    		}
		}
		return null;
	}
	
	public void handleFavoriteResult(String result) {
		// Only an exact "FavesOK" reply counts as success; for example a reply of "FavesOK" plus a
		// newline is read as "FavesOK" and succeeds, while null, empty or any other text shows the
		// favorite problem.
		if ((result != null) && (result.equals("FavesOK"))) {
			tour.showFavesReceived();
		} else {
			tour.showFavoriteProblem();
		}
	}
	
}
