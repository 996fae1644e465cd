/*
 * Background task that downloads one image over HTTPS into the owning tour's cache directory.
 * Unlike ImageDownloadTask, its result is only a status: null means success. The string "Problem"
 * means a missing parameter, a network or copy error, or a failure while closing. Errors after the
 * parameter check are logged, and copy errors also delete the partial file. Only a null result
 * makes onPostExecute ask the tour to apply its tour-stop images.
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class SecureImageDownloadTask extends BackgroundTask<String, Void, String> {
	final CustomTour tour;

	SecureImageDownloadTask(CustomTour owner) {
		tour = owner;
	}

	@Override
	public String doInBackground(String... params) {
		String imageURLStr = params[0];
		String stopImageName = params[1];
		// A null URL or file name fails at once, before any connection is made.
		if (imageURLStr == null)
			return "Problem";
		else
			if (stopImageName == null)
				return "Problem";

		try {
			URL url = new URL(imageURLStr);
			HttpsURLConnection con = (HttpsURLConnection) url
					.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestProperty("User-Agent",
					"ExampleAppAndroid");
			con.connect();

			File stopImage = new File(tour.cachePath, stopImageName);

			// Here the file is opened before the input stream, so a failed getInputStream closes
			// and deletes it before rethrowing to the outer catch.
			FileOutputStream imageOut = new FileOutputStream(stopImage);
			InputStream in;
			try {
				in = con.getInputStream();
			} catch (IOException e) {
				imageOut.close();
				stopImage.delete();
				con.disconnect();
				throw e;
			}
			BufferedInputStream bin = new BufferedInputStream(in,
					1024);
			OutputStream out = null;

			try {
				// Simply call the method to copy streams
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream,
						1024);
				tour.copyStream(bin, out);
				out.flush();
				final byte[] image = dataStream.toByteArray();

				// Please note: This is the one single line of code where you
				// write the image data to the local image file
				imageOut.write(image);

			} catch (IOException e) {
				stopImage.delete();
				tour.logError(
						  "Problem in Android.DisplaySpriteAdapter.IOException: "
								+ "Image URL is " + imageURLStr
								+ ". Message is " + e.getMessage());
				// Returning from the catch still runs the finally below, which closes the streams
				// and the connection.
				return "Problem";

			} catch (Exception e) {
				stopImage.delete();
				tour.logError(
						  "Problem in Android.DisplaySpriteAdapter.Exception: "
								+ "Image URL is " + imageURLStr
								+ ". Message is " + e.getMessage());
				return "Problem";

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
							  "Problem in Android.DisplaySpriteAdapter.Exception: "
									+ "Exception while closing streams for Image URL is "
									+ imageURLStr + ". Message is "
									+ e.getMessage());
					return "Problem";
				}

			}

			// A file under 200 bytes, for example a 150-byte reply, is deleted, but the task still
			// returns null and so still reports success.
			if (stopImage.exists() && (stopImage.length() < 200)) {
				stopImage.delete();
			}
		} catch (Exception e) {
			tour.logError(
					  "Problem in Android.DisplaySpriteAdapter.Exception: "
							+ "Exception while loading imageURLStr = "
							+ imageURLStr + ". Message is " + e.getMessage());
			return "Problem";
		}

		return null;
	}

	@Override
	public void onPostExecute(String result) {
		// Any non-null result, which can only be "Problem", skips applying the images.
		if (result == null) {
			tour.applyTourStopImages();
		}
	}
}
