/*
 * Posts the deal's parameters as a form body to an endpoint looked up by key and passes the reply
 * text back to ds. doInBackground runs requestDealsInfo, and onPostExecute casts its argument to
 * String for handleDealsInfoResult. That method either calls ds.showProblem or stores the text in
 * ds.dealsInfo and then calls ds.showDealsInfo. Failures are logged through ds.logProblem instead
 * of being thrown.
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
 * Background task that posts the deal's details and hands the server's response back to the deal screen.
 */
class DealsInfoTask extends BackgroundTask {
	final Deal ds;

	DealsInfoTask(Deal ds) {
		this.ds = ds;
	}

	public String requestDealsInfo(Void... nothing) {
		String uri = new IxsanoConstants().string2FromJNI("getDealsInfoURL");
		ArrayList tags = ds.helper.getCommonParams(ds);
		tags = ds.addDealParams(tags);
		String response = null;
		// The query string is both the POST body and the text quoted in every log message below.
		String urlRequest = ds.helper.buildQueryString(tags);
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(uri);
			connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			connection.setConnectTimeout(5000 /* milliseconds */);
			connection.setReadTimeout(5000 /* milliseconds */);
			connection.setRequestProperty("User-Agent", "IxsanoAndroid");

			// Connect to the website
			connection.connect();
			// No body is written when the encoded parameters are empty.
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
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String line;
					// Lines are joined with no separator, so a multi-line reply arrives as one
					// string.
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
			// After a logged failure the response is usually still null, unless the text was
			// already read before the input stream failed to close.
			ds.logProblem("Problem in Android.Deal.IOException: Could not get data for " + urlRequest + ". Message is "
					+ ex.getMessage());
		} catch (Exception e) {
			ds.logProblem("Problem in Android.Deal.Exception: Could not get data for " + urlRequest + ". Message is " + e.getMessage());
		} finally {
			try {
				connection.disconnect();
			} catch (Exception e) {
				ds.logProblem("Problem in Android.Deal.Exception: Exception while closing streams for BizPage URL request is " + urlRequest
						+ ". Message is " + e.getMessage());
				// Returning the marker Problem here routes a failed disconnect to ds.showProblem,
				// overriding any reply already read.
				return "Problem";
			}
		}
		return response;
	}

	public void handleDealsInfoResult(String result) {
		// Check if the server reported a problem
		if ((result != null) && (result.equalsIgnoreCase("Problem") || result.equalsIgnoreCase("InputProblem"))) {
			// Both markers match case-insensitively, so problem or INPUTPROBLEM also lead here.
			ds.showProblem();
		} else {
			// Any other text, including null, is stored as it is; for example, a null result after
			// a failed request sets ds.dealsInfo to null before showDealsInfo runs.
			ds.dealsInfo = result;
			ds.showDealsInfo();
		}
	}

	@Override
	public Object doInBackground(Object... params) {
		return requestDealsInfo((Void[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		handleDealsInfoResult((String) result);
	}
}
