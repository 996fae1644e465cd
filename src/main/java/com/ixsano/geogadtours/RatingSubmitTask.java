/*
 * Background task that POSTs a user's rating, with the helper's common parameters and the tour's
 * tracking parameters, to a ratings URL fetched through IxsanoConstants. The reply body is read
 * line by line into one string and returned. Any exception is logged and null is returned instead.
 * onPostExecute hands a non-empty reply to the tour's parseRatingSummary and otherwise calls
 * showSendError.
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

class RatingSubmitTask extends BackgroundTask<Integer, Void, String> {
	final CustomTour tour;

	RatingSubmitTask(CustomTour owner) {
		tour = owner;
	}

	@Override
	public String doInBackground(Integer... ratings) {

		String ratingsURLStr = new IxsanoConstants()
				.string2FromJNI("ratingsURL");

		// Add the expected parameters as list items
		ArrayList<String> paramsList = tour.helper.getCommonParams(tour);
		paramsList = tour.addTrackingParams(paramsList);
		paramsList.add("rating");
		// Only the first rating passed in is sent, added as two list items, the key then the
		// value, e.g. "rating" and "4".
		paramsList.add("" + ratings[0]);
		String paramStr = tour.helper.buildQueryString(paramsList);

		HttpsURLConnection con = null;
		try {
			URL url = new URL(ratingsURLStr);
			con = (HttpsURLConnection) url.openConnection();
			con.setRequestMethod("POST"); // Use POST request
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml");
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestProperty("User-Agent",
					"ExampleAppAndroid");
			con.connect();

			// The parameters travel as the POST body, not in the URL; when the string is empty,
			// nothing is written.
			if (paramStr.length() > 0) {
				OutputStream out = null;
				try {
					out = con.getOutputStream();
					OutputStreamWriter wr = new OutputStreamWriter(out);
					wr.write(paramStr);
					wr.flush();
					wr.close();
				} finally {
					if (out != null)
						out.close();
				}
			} // if (paramStr.length() > 0)

			// Run conversation
			InputStream is = null;
			StringBuffer response = new StringBuffer();
			try {
				// Get Response
				is = con.getInputStream();
				if (is != null) {
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(is));
					String line;
					while ((line = rd.readLine()) != null) {
						// readLine strips line breaks, so a multi-line reply is joined into one
						// string with no separators.
						response.append(line);
					} // while ((line = rd.readLine()) != null)
				}
				// Returning here still runs the inner and outer finally blocks, so the connection
				// is disconnected before the reply reaches onPostExecute.
				return response.toString();
			} finally {
				if (is != null)
					is.close();
			} // inner finally

		} catch (IOException e) {
			tour.logError(
					  "Problem in Android.CustomTour.IOException: "
							+ "Could not send rating = " + ratings[0]
							+ " for " + paramStr + ". Message is "
							+ e.getMessage());
		} catch (Exception e) {
			tour.logError(
					  "Problem in Android.CustomTour.Exception: "
							+ "Could not send rating = " + ratings[0]
							+ " for " + paramStr + ". Message is "
							+ e.getMessage());
		} finally {
			try {
				con.disconnect();
			} catch (Exception e) {
				tour.logError(
						  "Problem in Android.CustomTour.Exception: "
								+ "Exception while closing streams for Rating URL is "
								+ paramStr + ". Message is "
								+ e.getMessage());
				return null;
			}
		} // finally
		return null;
	}

	@Override
	public void onPostExecute(String result) {
		// An empty reply is handled the same way as a failed request.
		if ((result != null) && (result.length() >= 1)) {
			tour.parseRatingSummary(result);
		} else {
			tour.showSendError();
		}
	}
}
