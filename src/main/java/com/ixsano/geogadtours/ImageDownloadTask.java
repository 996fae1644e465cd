/*
 * Background task that downloads one image over HTTP into the owning tour's cache directory.
 * doInBackground takes the URL and the target file name and buffers the whole response in memory
 * before writing the file. On a copy failure it deletes the partial file and logs the error.
 * onPostExecute passes the saved name to the tour's updateImage, or null when anything failed.
 */
package com.ixsano.geogadtours;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloadTask extends BackgroundTask<String, Void, String> {
	final CustomTour tour;

	ImageDownloadTask(CustomTour owner) {
		tour = owner;
	}

	@Override
	public String doInBackground(String... params) {
		String imageURLStr = params[0];
		String stopImageName = params[1];
		// Both params are required; a null URL or file name returns null without touching the
		// network.
		if (imageURLStr == null)
			return null;
		else
			if (stopImageName == null)
				return null;

		try {

			URL url = new URL(imageURLStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestProperty("User-Agent",
					"ExampleAppAndroid");
			con.connect();

			// The file is created only after connect succeeds; if getInputStream fails, the
			// connection is closed and the outer catch logs it and yields null.
			File stopImage = new File(tour.cachePath, stopImageName);

			InputStream in;
			try {
				in = con.getInputStream();
			} catch (IOException e) {
				con.disconnect();
				throw e;
			}
			FileOutputStream imageOut = new FileOutputStream(stopImage);
			BufferedInputStream bin = new BufferedInputStream(in,
					1024);
			OutputStream out = null;

			try {

				// The full image is collected in memory first, so the file is written with one
				// call.
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream,
						1024);
				tour.copyStream(bin, out);
				out.flush();
				final byte[] image = dataStream.toByteArray();

				imageOut.write(image);

			} catch (IOException e) {
				stopImage.delete();
				tour.logError(
						  "Problem in Android.TourStop.IOException: "
								+ "Image URL is " + imageURLStr
								+ ". Message is " + e.getMessage());
				// Clearing the name makes the task report failure; the finally block still closes
				// the streams.
				stopImageName = null;

			} catch (Exception e) {
				stopImage.delete();
				tour.logError(
						  "Problem in Android.TourStop.Exception: "
								+ "Image URL is " + imageURLStr
								+ ". Message is " + e.getMessage());
				stopImageName = null;

			} finally {
				try {
					imageOut.flush();
					imageOut.close();

					in.close();
					tour.closeQuietly(bin);
					tour.closeQuietly(out);
					con.disconnect();

				} catch (Exception e) {
					tour.logError(
							  "Problem in Android.TourStop.Exception: "
									+ "Exception while closing streams for Image URL is "
									+ imageURLStr + ". Message is "
									+ e.getMessage());
					// A failure while closing returns null here even if the image was already
					// written.
					return null;

				}
			}
		} catch (Exception e) {
			tour.logError(
					  "Problem in Android.TourStop.Exception: "
							+ "Exception while loading imageURLStr = "
							+ imageURLStr + ". Message is " + e.getMessage());
			stopImageName = null;

		}

		return stopImageName;
	}

	@Override
	public void onPostExecute(String result) {
		tour.updateImage(result);
	}

}
