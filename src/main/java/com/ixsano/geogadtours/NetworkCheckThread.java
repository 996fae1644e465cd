package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
 * Checks in the background that a network is active and that the server answers; on failure it
 * shows errorMessage and, if finishOnError is set, finishes the activity.
 */
public class NetworkCheckThread extends Thread {
	Activity activity = null;
	boolean finishOnError = false;
	String caPath = null;
	private String errorMessage;
	long startTime = 0;
	boolean testMode = false;
	
	public NetworkCheckThread(Activity act, boolean finishOnErr, String caPath) {
		activity = act;
		finishOnError = finishOnErr;
		this.caPath = caPath;
		startTime = System.currentTimeMillis();
		// The message is read once here, so run() only has to show it.
		errorMessage = act.getString(R.string.no_network_connection_text);
	}

	private boolean isConnected(Activity activity){
        // The server is pinged only when a network is active; with none, no request is made and
        // the check fails.
        return isNetworkAvailable() ? pingServer() : false;
    }
/**
 * Checks whether there is network  connectivity. Connectivity is just network connectivity - 
 * a ping must be done separately to ensure that the app can access the server
 * 
 * @return boolean true if network is available, false otherwise
 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no network is active, which counts as
	    // unavailable.
	    return ni == null ? false : ni.isAvailable();
	}

/**
 * If a network is available, a ping is done to the connection test url of the server
 * 
 * @return boolean true if the server answers "OK", false otherwise
 */
	public boolean pingServer() {
		InputStream httpsResponse = null;
		AppHelper helper = new AppHelper();
		ArrayList<String> pingParams = null;
		// In testMode only the pair testing=true is sent, without the common parameters or the ca
		// value.
		if (testMode) {
			pingParams = new ArrayList<String>();
			pingParams.add("testing");
			pingParams.add("true");
		} else {
			pingParams = helper.getCommonParams(activity);
			// Parameters are kept as name, value, name, value; the ca pair is added only when a
			// caPath was given.
			if(caPath != null) {
				pingParams.add("ca");
				pingParams.add(caPath);
			}
		}
		String postParams = helper.buildQueryString(pingParams);
		
		HttpsURLConnection connection = null;
		try {
			IxsanoConstants strings = new IxsanoConstants();
			String urlString = strings.string2FromJNI("checkConnURL");
	        // Create URL
		    URL url = new URL(urlString);				
	        connection = (HttpsURLConnection) url.openConnection(); 
	        connection.setRequestMethod("POST");
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        //set headers and method
	        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        // Connecting and reading each wait at most 5000 ms, so a silent server makes the check
	        // fail instead of blocking the thread.
	        connection.setConnectTimeout(5000);
	        connection.setReadTimeout(5000);
	        connection.setRequestProperty("User-Agent", "IxsanoAndroid");
	        // Output
	        connection.connect();
	        // Write the parameters to the connection
	        if (postParams.length() > 0) {
		        OutputStream out = null;
				try {
					out = connection.getOutputStream();
					OutputStreamWriter wr = new OutputStreamWriter(out);
					// writing information to the connection
					wr.write(postParams);
					wr.flush();
					wr.close();
				} finally {
					if (out != null) {
						out.close();
					}
				}
	        }
            //read the input
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
            	connection.disconnect();
            	return false;
            }

            // Input
            StringBuffer sb = new StringBuffer();
            String result = null;
            try {
            	httpsResponse = connection.getInputStream();
            
		        if (httpsResponse != null) {
	                BufferedReader reader = new BufferedReader(new InputStreamReader(httpsResponse));
	                String inputLine;
	                while ((inputLine = reader.readLine()) != null)
	                    sb.append(inputLine);
		        }
	            result = sb.toString();
	            //caller expects "OK"
	            return (result != null && result.equals("OK"));
			} finally {
				if (httpsResponse != null) {
					httpsResponse.close();
				}
			}
        } catch(IOException ioEx) {
        	return false;
        } catch(Exception ex) {
        	return false;
        }
	}
	
	public void run() {
        if (!isConnected(activity)) {
        	// An interrupted check ends silently, without a message and without finishing the
        	// activity.
        	if (this.isInterrupted()) {
        		return;
        	}
			Error.showMessage(activity, errorMessage);
			if(finishOnError) {
				activity.finish();
			}
		}
	}
}
