/*
 * Downloads one image over HTTPS into a named file under tour.tpageDirPath. The whole body is
 * buffered in memory and then written in one call. On a failed copy the file is deleted, and
 * problems are reported through tour.showError. The result is null on success and Problem
 * otherwise, and handleResult calls tour.applyStopImages only for null.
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

class TourStopImageTask extends BackgroundTask {
    
    TourStopImageTask(Tour tour) {
        this.tour = tour;
    }
    
    // download image from internet
    public String downloadImage(String... urls) {
        
    	// ret stays true unless a caught failure in the copy or the connection sets it false; at
    	// the end it decides between Problem and null.
    	Boolean ret = true;
    	String errMessage;
    	
        // urls[0] is the image URL and urls[1] is the file name inside tour.tpageDirPath. If
        // either is null, nothing is opened.
        String imageURLStr = urls[0];
        String imageFileName = urls[1];
                 
        if (imageURLStr == null) {
        	return "Problem";
        }
        
        if (imageFileName == null) {
        	return "Problem";
        }
              
	    URL imageURL;
	    HttpsURLConnection urlConnection = null;
	    InputStream inputStream = null;
	    BufferedInputStream bufferedIStream = null;
	    OutputStream bufferedOutputStream = null;
	    ByteArrayOutputStream bufferedByteStream;
	    	    
            
	    try {
	    	imageURL = new URL(imageURLStr);
	    	urlConnection = (HttpsURLConnection) imageURL.openConnection();
	    	urlConnection.setConnectTimeout(5000);
	    	urlConnection.setReadTimeout(5000);
	    	urlConnection.setRequestProperty("User-Agent", "IxsanoAndroid");
	    	urlConnection.connect();
	    	// The file object is made only after the connection succeeds, so a failed connect
	    	// never touches the file system.
	    	File imageFile = new File(tour.tpageDirPath, imageFileName);
	    	inputStream = urlConnection.getInputStream();
	    	bufferedIStream = new BufferedInputStream(inputStream, 1024);
	    	// Opening this stream creates or truncates the file, so an older image with the same
	    	// name is lost even if this download then fails.
	    	FileOutputStream imageFileOutputStream = new FileOutputStream(imageFile);
	        try {
	        	byte[] buffer;
	    		// The body is copied into memory first and written to the file only after the copy
	    		// completes; a failure mid-copy leaves the file empty before it is deleted.
	    		bufferedByteStream = new ByteArrayOutputStream();
	        	bufferedOutputStream = new BufferedOutputStream(bufferedByteStream, 1024);
	        	tour.copyStream(bufferedIStream, bufferedOutputStream);
	        	// Without this flush, up to 1024 buffered bytes could still be held back when
	        	// toByteArray reads the memory stream.
	        	bufferedOutputStream.flush();
	        	buffer = bufferedByteStream.toByteArray();
		        imageFileOutputStream.write(buffer);
	        } catch (IOException e) {
	        	// A failed copy or write deletes the file and sets ret false, but the finally
	        	// block below still closes everything.
	        	imageFile.delete();
	        	errMessage = "Problem in Android.DisplaySpriteAdapter.IOException: Image URL is " + imageURLStr + ". Message is " + e.getMessage();
	        	tour.showError(errMessage);
	        	ret = false;
	    	} catch (Exception e) {
	    		imageFile.delete();
	    		errMessage = "Problem in Android.DisplaySpriteAdapter.Exception: Image URL is " + imageURLStr + ". Message is " + e.getMessage();
	    		tour.showError(errMessage);
	    		ret = false;
	    	} finally {
		    	// The file, the raw and buffered input, the buffered output and the connection are
		    	// closed in that order. If one throws, the rest are skipped and Problem is
		    	// returned at once, before the size check.
		    	try {
		    		imageFileOutputStream.flush();
		    		imageFileOutputStream.close();
			    	inputStream.close();
			    	tour.closeStream(bufferedIStream);
			    	tour.closeStream(bufferedOutputStream);
		    		urlConnection.disconnect();
		    	} catch (Exception ee) {
		    		errMessage = "Problem in Android.DisplaySpriteAdapter.Exception: Exception while closing streams for Image URL is " + imageURLStr + ". Message is " + ee.getMessage();
		    		tour.showError(errMessage);
		    		return "Problem";
		    	}
	    	}
	    	// only a successful download is checked for a too small file
	    	if (ret && imageFile.exists()) {
	    		// A file under 200 bytes, for example a 150-byte body, is deleted. The method
	    		// still returns null, so handleResult calls applyStopImages.
	    		if (imageFile.length() < 200) {
	    			imageFile.delete();
	    		}
	        }
    	
	    } catch (Exception e) {
	    	// Failures from before the inner try land here, such as a malformed URL, a failed
	    	// connect or a file that cannot be opened. The connection is closed only if it was
	    	// created.
	    	errMessage = "Problem in Android.DisplaySpriteAdapter.Exception: Exception while loading imageURLStr = " + imageURLStr + ". Message is " + e.getMessage();
	    	tour.showError(errMessage);
		    ret = false;
		    if (urlConnection != null) {
		    	urlConnection.disconnect();
		    }
	    }
	    
	    
	    
	    
        // Any failure caught above ends in Problem; otherwise null, even when the small-file check
        // removed the file.
        if (!ret) {
        	return "Problem";
        }
        
        return null;
   
    } // end downloadImage
		
    // notify the tour once the image has been downloaded
    public void handleResult(String result) {
    	// Any non-null result is dropped; apart from a missing URL or file name, its error has
    	// already gone to tour.showError.
    	if (result == null) {
    		tour.applyStopImages();
    	}
    }

    @Override
        public Object doInBackground(Object... arg0) {
        	// The cast needs a String array with at least two elements; fewer elements throw
        	// before any download starts.
        	return downloadImage((String[])arg0);
        }
 
 
       @Override
        public void onPostExecute(Object o) {
          handleResult((String)o);
        }
    
    /**
     * The Tour supplies the target directory, the stream copy and close helpers, the error display
     * and the success callback.
     */
    final Tour tour;

} // end class TourStopImageTask
