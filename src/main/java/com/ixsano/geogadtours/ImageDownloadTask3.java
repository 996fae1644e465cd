/*
 * Requests a 100x100 thumbnail of a photo by POSTing its address to an HTTPS endpoint and streams
 * the reply straight into a file under accountAdapter.accountPath. The result convention is
 * inverted: downloadImage returns null on success and "Problem" after any failure, and it shows
 * the error before returning. handleImageResult then refreshes the adapter's data only for the
 * null case.
 */
package com.ixsano.geogadtours;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

class ImageDownloadTask3 extends BackgroundTask {
	/**
	 * Supplies the query builder through its cache, the target directory, error display and the
	 * data refresh after a successful download.
	 */
	final AccountAdapter accountAdapter;
	ImageDownloadTask3(AccountAdapter accountAdapter) {
		this.accountAdapter = accountAdapter;
	}
	
	@Override
	public Object doInBackground(Object... o) {
		return downloadImage((String[]) o);
	}
	
	@Override
    public void onPostExecute(Object o) {
		handleImageResult((String) o);
    }
	
	public String downloadImage(String... urls) {
		// Expects three strings: the endpoint, the target file name and the photo address; only
		// the first two are null-checked, and the third is placed in the body as given.
		String imageURLStr = urls[0];
		String imageFileName = urls[1];
		if (imageURLStr == null) {
			return "Problem";
		} else if (imageFileName == null) {
			return "Problem";
		}
		else {
			String photoURL = urls[2];
			// Builds alternating name and value pairs, urls, w and h, which buildQueryString turns
			// into the form body.
			ArrayList<String> parameters = new ArrayList<String>();
			parameters.add("urls");
			parameters.add(photoURL);
			parameters.add("w");
			parameters.add("100");
			parameters.add("h");
			parameters.add("100");
			//request a 100x100 thumbnail
			String urlParameters = accountAdapter.cache.buildQueryString(parameters);
			try {  
				URL url = new URL(imageURLStr);
			     HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			     conn.setRequestMethod("POST");
			     conn.setDoInput(true);
			     conn.setDoOutput(true);
			     conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			     conn.setConnectTimeout(5000);
			     conn.setReadTimeout(5000);
			     conn.setRequestProperty("User-Agent", "IxsanoAndroid");
			     //now sending over the data
			     conn.connect();
			     // An empty query string sends no body, only the bare POST.
			     if (urlParameters.length() > 0) {
			    	 OutputStream os = null;
			    	 try {
			    		 os = conn.getOutputStream();
			    		 OutputStreamWriter osw = new OutputStreamWriter(os);
			    		 osw.write(urlParameters);
			    		 osw.flush();
			    		 osw.close();
			    	 } finally {
			    			if (os != null) {
			    				os.close();
			    			}
			    		}
			     }
				//after sending over the parameters, we can now download the image	    		      
		        File f = new File(accountAdapter.accountPath, imageFileName);
		        InputStream is;
		        // If the response cannot be opened, the connection is closed here and the outer
		        // catch returns "Problem"; no file exists yet at that point.
		        try {
		        	is = conn.getInputStream();
		        } catch (IOException ex) {
		        	conn.disconnect();
		        	throw ex;
		        }
		        FileOutputStream fos = new FileOutputStream(f);
		        // Copies in 1024-byte chunks, writing only the len bytes actually read; a
		        // 2500-byte reply is written as 1024, 1024 and 452 bytes, ending when read returns
		        // -1.
		        byte[] buffer = new byte[1024];
		     	try {
	    			int len;
			        while ((len = is.read(buffer)) != -1) {
			            fos.write(buffer, 0, len);
			        }
	    		} catch (IOException ex) {
	        		// The message carries the image URL so the shown error identifies which
	        		// download failed.
	        		String error = "Problem in Android.AccountAdapter.IOException: Image URL is " + imageURLStr + ". Message is " + ex.getMessage();
	        		f.delete();
	        		accountAdapter.showError(error);
	        		return "Problem";
	        	} catch (Exception ex) {
	        		//show the error and delete file
	        		String error = "Problem in Android.AccountAdapter.Exception: Image URL is " + imageURLStr + ". Message is " + ex.getMessage();
	        		// Both failure branches delete the partly written file.
	        		f.delete();
	        		accountAdapter.showError(error);
	        		return "Problem";
	        	} finally {
	        		// Runs on both paths; a close failure shows its own error and returns
	        		// "Problem", so a complete copy still counts as a failure.
	        		try { 
	        			fos.flush();
	        			fos.close();
	        			is.close();
	        			conn.disconnect();
	        		}
	        		catch (Exception ex) {
	        			String error1 = "Problem in Android.AccountAdapter.Exception: Exception while closing streams for Image URL is " + imageURLStr + ". Message is " + ex.getMessage();
	        			accountAdapter.showError(error1);
	        			return "Problem";
	        		}
	        	}
		    }
			catch (Exception ex1) {
				accountAdapter.showError("Problem in Android.AccountAdapter.Exception: Exception while loading imageURLStr = " + imageURLStr + ". Message is " + ex1.getMessage());
				return "Problem";
			}
		}
        // Null is the success value that handleImageResult checks for.
        return null;
	}
	
	public void handleImageResult(String errorMessage) {
		// Any non-null value leaves the data as it is, since the error was already shown inside
		// downloadImage.
		if (errorMessage == null) {
			accountAdapter.resetData();
		}
	}
	
}
