/*
 * Background task that downloads one image URL into a named file in the stop's media directory and
 * reports the outcome to the stop. doInBackground runs downloadImage on a two-string array of URL
 * and file name, and onPostExecute passes the returned file name, or null after any failure,
 * through showImage to stop.updateImage.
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

class ImageDownloadTask5 extends BackgroundTask
{
	final TourStop stop;
	ImageDownloadTask5(TourStop stop) {
		super();
		this.stop = stop;
	}

    /**
     * imageArray[0] is the URL and imageArray[1] the file name; the file name is returned on
     * success, and null is returned if either is null or any step fails.
     */
    public String downloadImage(String... imageArray) {
    	String imageURLStr = imageArray[0];
    	String fileName = imageArray[1];
    	String result = fileName;
		if (imageURLStr == null)
			result = null;
		else if (fileName == null)
			result = null;
		else {
			try {
				URL url = new URL(imageURLStr);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5000);
				con.setReadTimeout(5000);
				con.setRequestProperty("User-Agent", "TourAppAndroid");
				con.connect();

				InputStream in;
				try {
					in = con.getInputStream();
				}
				catch (IOException e) {
					con.disconnect();
					throw e;
				}
				// The file is opened before copying starts, so a failed copy deletes it instead of
				// leaving a partial image behind.
				File f = new File(stop.mediaDirPath, fileName);
				FileOutputStream fos = new FileOutputStream(f);
				BufferedInputStream bis = new BufferedInputStream(in,1024);
				OutputStream bos = null;
				try {
					// The whole image is first buffered in memory and written to the file in a
					// single call once the copy has finished.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bos = new BufferedOutputStream(baos,1024);
					stop.copyStream(bis, bos);
					bos.flush();
					fos.write(baos.toByteArray());
				}
				catch (IOException ioe) {
					result = null;
					f.delete();
					stop.logProblem("Problem in Android.TourStop.IOException: Image URL is " + imageURLStr + ". Message is " + ioe.getMessage());
				}
				catch (Exception e) {
					result = null;
					f.delete();
					stop.logProblem("Problem in Android.TourStop.Exception: Image URL is " + imageURLStr + ". Message is " + e.getMessage());
				}
				finally {
					// Closing runs after success and failure alike; if any close throws, the later
					// closes in this sequence are skipped and null is returned even after a good
					// write.
					try {
						fos.flush();
						fos.close();
						in.close();
						stop.closeStream(bis);
						stop.closeStream(bos);
						con.disconnect();
					}
					catch (Exception e) {
						stop.logProblem("Problem in Android.TourStop.Exception: Exception while closing streams for Image URL is "
								+ imageURLStr	+ ". Message is " + e.getMessage());
						return null;
					}
				}
			}
	    	catch (Exception e) {
				result = null;
				stop.logProblem("Problem in Android.TourStop.Exception: Exception while loading imageURLStr = " + imageURLStr
						+ ". Message is " + e.getMessage());
			}
		}
    	return result;
    }

    public void showImage(String result) {
    	stop.updateImage(result);
    }

	/**
	 * params must be a String[] at runtime, because the cast throws on an array created as a plain
	 * Object[].
	 */
	@Override
	public Object doInBackground(Object... params) {
		return (downloadImage((String[])params));
	}

	@Override
	public void onPostExecute(Object result) {
		showImage((String)result);
	}
}
