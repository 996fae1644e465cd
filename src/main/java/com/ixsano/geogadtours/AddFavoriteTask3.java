/*
 * Saves the current stop as a favorite in the background. saveFavorite posts the common and
 * tracking parameters as a form body over HTTPS to the endpoint stored under add2FavesURL. It
 * returns the response body, or null after logging any failure through act.logProblem.
 * handleFavoriteResult then gets that value after the task runs and calls either
 * act.onFavoriteSaved or act.showFavoriteError.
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

// save as a favorite
class AddFavoriteTask3 extends BackgroundTask {
    
    AddFavoriteTask3(TourStop act) {
    	this.act = act;
    }
    
    // save as favorite
    public String saveFavorite(Void... unused) {
    	HttpsURLConnection conn = null ; //Connection object
		OutputStream os = null;
		BufferedReader br = null;
		StringBuffer sb = null;
		// The endpoint is looked up by the key add2FavesURL. The parameters are built before the
		// try, so errors here are not reported through logProblem.
		String getFaveURL = new IxsanoConstants().string2FromJNI("add2FavesURL");
		// The parameters are built the same way as in ContentLoaderThread: the common list first,
		// then the activity appends its tracking parameters.
		ArrayList postFieldPairsAll = act.appHelper.getCommonParams(act);	
		ArrayList postFieldPairs = act.appendTrackingParams(postFieldPairsAll);
		String urlParameters = act.appHelper.buildQueryString(postFieldPairs);
			
		try {
			URL url = new URL(getFaveURL);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Connect and read each give up after 5000 ms; the timeout surfaces as an IOException,
			// which is logged and turns the result into null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("User-Agent", "IxsanoAndroid");
			conn.connect();
			//Create OutputStreamWriter to write the urlParameters in the OutputStream
			if (urlParameters.length() > 0) {
				// When the query string is empty, nothing is written and the POST goes out with no
				// body.
				try {
					os = conn.getOutputStream();
					OutputStreamWriter wr = new OutputStreamWriter(os);
					wr.write(urlParameters);
					wr.flush();
					wr.close();
				} catch (IOException e) {
					throw e;
				} finally {
					if (os != null) {
						os.close();
					}
				}
			}
			sb = new StringBuffer();
			String line = "";
			InputStream is = null;
			try {
			    is = conn.getInputStream();
			    if (is != null) {
			    	//Creates a reader buffer
			    	br = new BufferedReader( new InputStreamReader(is));
			    	//To read each line
			    	while( (line = br.readLine()) != null ){
			    		// readLine drops line breaks, so a body of FavesOK followed by a newline
			    		// becomes exactly FavesOK, the text handleFavoriteResult compares against.
			    		sb.append(line);
			    	}
			    }
			} catch (IOException e) {
				throw e; //Error occurred while connecting or reading
			} finally {
				if (is != null) {
					is.close();
				}
			}
			return sb.toString();
		} catch (IOException e) {
			act.logProblem("Problem in Android.TourStop.IOException: Could not save favorite for "+urlParameters+". Message is "+e.getMessage());			
			return null;
		} catch (Exception e) {
			act.logProblem("Problem in Android.TourStop.Exception: Could not save favorite for "+urlParameters+". Message is "+e.getMessage());			
			return null;				    	
		} finally {
			// If disconnect throws, this return replaces the body from the try with null, so the
			// save is reported as failed even after a good response.
			try {
				conn.disconnect();
			} catch (Exception e) {
				act.logProblem("Problem in Android.TourStop.Exception: Exception while closing streams for add2FavesURL is "+urlParameters+". Message is "+e.getMessage());
				return null;
			}
		}
	    
    } // end saveFavorite
	    
	public void handleFavoriteResult(String result) {
    	// Only a body equal to FavesOK, with exact case and spacing, counts as saved; null from
    	// any failure, or any other text, shows the error.
    	if ((result == null) || (!result.equals("FavesOK"))) { // save not OK
    		act.showFavoriteError();
    	} else { // save OK
    		act.onFavoriteSaved();
    	}
    }


    @Override
        public Object doInBackground(Object... arg0) {
        	// saveFavorite ignores its argument; the cast only needs arg0 to be a Void array, such
        	// as the new Void[0] that FavoriteClickListener2 passes.
        	return saveFavorite((Void[])arg0);
        }
 
 
       @Override
        public void onPostExecute(Object o) {
          handleFavoriteResult((String)o);
        }

	private final TourStop act;
	
} // end class AddFavoriteTask3
