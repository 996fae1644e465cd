/*
 * Downloads an image from a URL given as the first argument and stores it under the file name
 * given as the second, inside the tour's page directory. The body is first copied in full into
 * memory and then written to the file, and the cleanup in the finally block closes every stream
 * and the connection. onPostExecute hands the stored file name, or null after any failure, to
 * tour.updateImage.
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

/**
 * Downloads a tour stop image into tour.tpageDirPath. The result is the file name, or null on
 * failure.
 */
class DownloadTourStopTask extends BackgroundTask {
	final Tour tour;
	
	DownloadTourStopTask(Tour theTour) {
		tour = theTour;
	}
	@Override
	public Object doInBackground(Object... o) {
		return downloadTourStopImage((String[]) o);
	}
	
	@Override
    public void onPostExecute(Object o) {
		handleTourStopImageResult((String) o);
    }
	
	public String downloadTourStopImage(String... urls) {
		// Expects at least two strings; if either the address or the file name is null, the method
		// returns null before opening any connection.
		String imageURLStr = urls[0];
		String imageFileName = urls[1];
		if (imageURLStr == null) {
			return null;
		} else if (imageFileName == null) {
				return null;
		} else {
			try {  
				URL url = new URL(imageURLStr);
			     HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			     conn.setConnectTimeout(5000);
			     conn.setReadTimeout(5000);
			     conn.setRequestProperty("User-Agent", "IxsanoAndroid");
			     conn.connect();
			     // The FileOutputStream below creates or truncates this file before any byte is
			     // copied, which is why every failure branch deletes it.
			     File f = new File(tour.tpageDirPath, imageFileName);
			     InputStream inputStream;
			     try {
			    	 inputStream = conn.getInputStream();
			     } catch (IOException e) {
			    	 // Disconnects before rethrowing so the outer catch can report without leaking
			    	 // the connection; the file has not been opened yet at this point.
			    	 conn.disconnect();
			    	 throw e;
			     }
			     FileOutputStream byteArrayOutputStream = new FileOutputStream(f);
			     OutputStream outputStream = null;
			     BufferedInputStream in = new BufferedInputStream(inputStream, 1024);
			     try {
			    	 // The whole body is gathered in a ByteArrayOutputStream and written to the
			    	 // file in one call, so memory use grows with the image size.
			    	 ByteArrayOutputStream out = new ByteArrayOutputStream();
			    	 outputStream = new BufferedOutputStream(out, 1024);
			    	 tour.copyStream(in, outputStream);
			    	 // The flush must come before out.toByteArray(), or up to 1024 trailing bytes
			    	 // still held in the buffered wrapper would be missing from the file.
			    	 outputStream.flush();
			    	 //write out
			    	 byteArrayOutputStream.write(out.toByteArray());
			        } catch (IOException ex) {
			        	// An IOException deletes the file, as the generic branch below does.
			        	f.delete();
			        	tour.showError("Problem in Android.TourStop.IOException: Image URL is " + imageURLStr + ". Message is " + ex.getMessage());
			        	
			        	return null;
			        } catch (Exception ex) {
			        	//show the error and delete file and return null
			        	f.delete();
			        	tour.showError("Problem in Android.TourStop.Exception: Image URL is " + imageURLStr + ". Message is " + ex.getMessage());
			        	return null;
			        } finally {
			        	// Runs after success and failure alike; an exception while closing returns
			        	// null even when the copy itself succeeded.
			        	try { 
			        		byteArrayOutputStream.flush();
			        		byteArrayOutputStream.close();
			        		inputStream.close();
			        		tour.closeStream(in);
			        		tour.closeStream(outputStream);
			        		conn.disconnect();
				        }
				        catch (Exception ex) {
				        	tour.showError("Problem in Android.TourStop.Exception: Exception while closing streams for Image URL is " + imageURLStr + ". Message is " + ex.getMessage());
				        	return null;
				        }
			        }
			     }
			catch (Exception ex1) {
				// Covers a bad URL, connect failures, the rethrown response error and a file that
				// cannot be opened; none of these has written any file content.
				tour.showError("Problem in Android.TourStop.Exception: Exception while loading imageURLStr = " + imageURLStr + ". Message is " + ex1.getMessage());
				return null;
			}
		}
		// Reached only when the copy and the cleanup both finish without an exception.
		return imageFileName;
	}
	
	
	/**
	 * A null result is passed on as well, so updateImage receives null on failure.
	 */
	public void handleTourStopImageResult(String result) {
		tour.updateImage(result);
	}
	
}
