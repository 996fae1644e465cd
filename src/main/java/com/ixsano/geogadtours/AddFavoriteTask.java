/*
 * Posts the deal's parameters as a form body to an endpoint looked up by key, then reports whether
 * the server confirmed the save. doInBackground runs postFavorite and returns its text.
 * onPostExecute casts its argument back to String and hands it to handleFavoriteResult, which
 * calls either showFavoriteSaved or showFavoriteFailed on ds. Errors are logged through
 * ds.logProblem instead of being thrown.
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

/**
 * Background task that saves the deal as a favorite.
 */
class AddFavoriteTask extends BackgroundTask {
	final Deal ds;

	AddFavoriteTask(Deal _ds) {
		ds = _ds;
	}

	public String postFavorite(Void... nothing) {
		String uri = new IxsanoConstants().string2FromJNI("add2MyDealsURL");
		// Parameters are built in two steps, common ones first and then the deal's own from
		// addDealParams. The result is encoded into one query string that serves as the POST body
		// and as the text quoted in the log messages.
		ArrayList tags = ds.helper.getCommonParams(ds);
		tags = ds.addDealParams(tags);
		String response = null;
		String urlRequest = ds.helper.buildQueryString(tags);
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(uri);
			connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			connection.setConnectTimeout(5000 /* milliseconds */);
			connection.setReadTimeout(5000 /* milliseconds */);
			connection.setRequestProperty("User-Agent", "IxsanoAndroid");

			// Connect to the website
			connection.connect();
			// An empty query string sends no body at all.
			if (urlRequest.length() > 0) { // Send POST data request
				OutputStream os = null;
				try {
					os = connection.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os);
					osw.write(urlRequest);
					osw.flush();
					osw.close();
				} finally {
					if (os != null)
						os.close();
				}
			}

			// Read the response
			StringBuffer answer = new StringBuffer();
			InputStream is = null;
			try {
				is = connection.getInputStream();
				if (is != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line;
					// readLine drops line breaks, so a reply of the lines Faves and OK becomes
					// FavesOK.
					while ((line = reader.readLine()) != null) {
						answer.append(line);
					}
				}
				response = answer.toString();
			} finally {
				if (is != null)
					is.close();
			}
		} catch (IOException ex) {
			// If closing the input stream throws after the reply was read, response keeps that
			// text; after any earlier failure it stays null.
			ds.logProblem("Problem in Android.Deal.IOException: Could not save favorite for " + urlRequest + ". Message is "
					+ ex.getMessage());
		} catch (Exception e) {
			ds.logProblem("Problem in Android.Deal.Exception: Could not save favorite for " + urlRequest + ". Message is "
					+ e.getMessage());
		} finally {
			try {
				// A failing disconnect makes the method return null, overriding any reply already
				// read.
				connection.disconnect();
			} catch (Exception e) {
				ds.logProblem("Problem in Android.Deal.Exception: Exception while closing streams for add2MyDealsURL is "
						+ urlRequest + ". Message is " + e.getMessage());
				return null;
			}
		}
		return response;
	}

	public void handleFavoriteResult(String result) {
		// Check whether the server confirmed the favorite
		if ((result == null) || !result.equals("FavesOK")) {
			// Only the exact, case-sensitive text FavesOK counts as success; null, empty or any
			// other reply shows the failure message.
			ds.showFavoriteFailed();
		} else {
			ds.showFavoriteSaved();
		}
	}

	@Override
	public Object doInBackground(Object... params) {
		return postFavorite((Void[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		handleFavoriteResult((String) result);
	}
}
