/*
 * Background task that posts a numeric rating for a tour stop to the ratings URL over HTTPS and
 * sends the server's reply back to the stop. doInBackground runs postRating with the rating as the
 * first Integer. onPostExecute passes the text reply to handleRatingResult, which shows it when it
 * is non-empty and otherwise shows a save error. Any failure in postRating is logged through the
 * stop and yields null, which also ends in the save error.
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

class RatingSubmitTask2 extends BackgroundTask
{
	final TourStop stop;
	RatingSubmitTask2(TourStop stop) {
		super();
		this.stop = stop;
	}

    /**
     * The body is the stop's common and tracking params plus a rating pair, sent as the POST body;
     * the reply's lines are joined into one string.
     */
    public String postRating(Integer... ratingNumArray) {
    	String result = null;
    	IxsanoConstants gadConstants = new IxsanoConstants();
    	String base = gadConstants.string2FromJNI("ratingsURL");
    	ArrayList<String> detailTagArray = stop.appHelper.getCommonParams(stop);
    	ArrayList<String> tagArray = stop.appendTrackingParams(detailTagArray);

    	tagArray.add("rating");
    	tagArray.add("" + ratingNumArray[0]);
    	String queryString = stop.appHelper.buildQueryString(tagArray);

    	HttpsURLConnection connection = null;
		try {
			URL url = new URL(base);
			connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestProperty("User-Agent", "TourAppAndroid");
			connection.connect();
			
			// An empty query string sends no request body at all.
			if(queryString.length() > 0) {
				OutputStream os = null;
				try {
					os = connection.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os);
					osw.write(queryString);  
					osw.flush();  
					osw.close();
				}
				finally {
					if(os != null) {
						os.close();						
					}
				}
			}
			
			// readLine strips line breaks, so a reply of OK followed by a new line and Done
			// becomes OKDone.
			StringBuffer inStr = new StringBuffer();
			InputStream is = null;
			try {
				is = connection.getInputStream(); 
				if (is != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String read = br.readLine();
					while (read != null) {
						inStr.append(read);
						read = br.readLine();
					}
				}
				
				// A reply with no lines gives an empty string, not null, and handleRatingResult
				// still treats that as a failure.
				result = inStr.toString();
			}
			finally {
				if(is != null) {
					is.close();						
				}
			}
		}
		catch (IOException ioe) {
			result = null;
			stop.logProblem("Problem in Android.TourStop.IOException: Could not send rating = " + ratingNumArray[0] + " for " +
					queryString + ". Message is " + ioe.getMessage());
		}
		catch (Exception e) {
			result = null;
			stop.logProblem("Problem in Android.TourStop.Exception: Could not send rating = " + ratingNumArray[0] + " for " +
					queryString + ". Message is " + e.getMessage());
		}
		finally {
			// If the URL fails before openConnection, connection is null, and the exception from
			// disconnect is caught below, logged and turned into a null result.
			try {
				connection.disconnect();		
			}
			catch (Exception e) {
				stop.logProblem("Problem in Android.TourStop.Exception: Exception while closing streams for Rating URL is " +
						queryString + ". Message is " + e.getMessage());
				// A return inside finally replaces any result set earlier in the method.
				return null;
			}
		}
    	return result;
    }

    public void handleRatingResult(String result) {
    	if (result != null && result.length() >= 1)
    		stop.showRatingResult(result);
    	else
    		stop.showSaveError();
    }

	@Override
	public Object doInBackground(Object... params) {
		return (postRating((Integer[])params));
	}

	@Override
	public void onPostExecute(Object result) {
		handleRatingResult((String)result);
	}
}
