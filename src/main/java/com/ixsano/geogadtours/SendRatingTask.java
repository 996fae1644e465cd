/*
 * Sends a rating for the tour as a POST to an HTTPS endpoint from IxsanoConstants, with the tour's
 * common and tracking parameters plus the rating itself in the body. sendRating returns the
 * server's reply text, or null after any failure, and onPostExecute passes it to
 * handleRatingResult. A non-empty reply goes to tour.applyRatingSummary; a null or empty reply
 * shows the long error.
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

class SendRatingTask extends BackgroundTask {
	final Tour tour;
	SendRatingTask(Tour theTour)  {
		tour = theTour;
	}
	
	@Override
	public Object doInBackground(Object... o) {
		// Arguments must be Integers; only the first element is sent as the rating.
		return sendRating((Integer[]) o);
	}
	
	@Override
    public void onPostExecute(Object o) {
		handleRatingResult((String) o);
    }
	
	public String sendRating(Integer... ratings) {
		String str = new IxsanoConstants().string2FromJNI("ratingsURL");
		ArrayList<String> parameters = tour.helper.getCommonParams(tour);
		ArrayList<String> parameters2 = tour.appendTrackingParams(parameters);
		// Appended as one name and value pair after the tracking parameters; "" + ratings[0] gives
		// the decimal text, so 4 becomes "4".
		parameters2.add("rating");
		parameters2.add("" + ratings[0]);
		String urlParameters = tour.helper.buildQueryString(parameters2);
		HttpsURLConnection conn = null;
		try {  
			URL url = new URL(str);
		     conn = (HttpsURLConnection) url.openConnection();
		     conn.setRequestMethod("POST");
		     conn.setDoInput(true);
		     conn.setDoOutput(true);
		     conn.setRequestProperty("Content-Type", "text/xml");
		     conn.setConnectTimeout(5000);
		     conn.setReadTimeout(5000);
		     conn.setRequestProperty("User-Agent", "IxsanoAndroid");
		     //now sending over the data
		     conn.connect();
		     // An empty query string sends no body, only the bare POST.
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
			//after sending over the parameters, we can now get back the response
			StringBuffer responseBuf = new StringBuffer();
	    	InputStream inputStream = null;
	    	try {
	    		inputStream = conn.getInputStream();
		    	if (inputStream != null) {
		    		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		    		String line;
		    		// Lines are joined without separators, so a multi-line summary reaches
		    		// applyRatingSummary as one string.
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
	    catch (IOException ex5) { 
	    	// The rating and the full parameter string are included so the shown error identifies
	    	// the failed request.
	    	tour.showError("Problem in Android.Tour.IOException: Could not send rating = " + ratings[0] + " for " + urlParameters + ". Message is " + ex5.getMessage());
	    }
	    catch (Exception ex) { 
			tour.showError("Problem in Android.Tour.Exception: Could not send rating = " + ratings[0] + " for " + urlParameters + ". Message is " + ex.getMessage());
		}
		finally {   
			// Runs on success too, after the reply text has already been chosen as the return
			// value.
			try {
				conn.disconnect();
			}
			catch (Exception ex6) {
				tour.showError("Problem in Android.Tour.Exception: Exception while closing streams for Rating URL is " + urlParameters + ". Message is " + ex6.getMessage());
				return null;
    		}
		 }
		return null;
	}
	
	public void handleRatingResult(String result) {
		// Any non-empty reply is passed whole to applyRatingSummary without checking its content.
		if ((result == null) || (result.length() < 1)) {
			tour.showLongError();
		} else {
			tour.applyRatingSummary(result);
		}
	}
}
