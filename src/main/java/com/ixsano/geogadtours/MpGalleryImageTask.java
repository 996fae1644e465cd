/*
 * Background download of the gallery sprite for an MpGalleryAdapter. doInBackground takes the
 * endpoint URL, the target file name and the comma-joined image URLs, posts them as a form with a
 * fixed 240 by 240 size over HTTPS, and streams the response into that file under the adapter's
 * cachePath. downloadImage returns null on success and "Problem" on any failure, logging through
 * the adapter. onPostExecute refreshes the adapter only on null, so the list redraws with the new
 * sprite.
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

class MpGalleryImageTask extends BackgroundTask {
    final MpGalleryAdapter adapter;
    
    MpGalleryImageTask(MpGalleryAdapter adapter) {
        this.adapter = adapter;
    }
    
    public String downloadImage(String... stringParams) {
        // Expects at least three strings in the order endpoint, file name, URL list; index 2 is
        // read before the try block.
        String imageURLStr = stringParams[0];
        String imageFileName = stringParams[1];
        if (imageURLStr == null) {
            return "Problem";
        }
        if (imageFileName == null){
        	return "Problem";
        }
        String params = null;
        // Keys and values alternate: urls, then w and h both 240, matching the 240-pixel strips
        // that MpGalleryAdapter slices.
        ArrayList<String> paramList = new ArrayList<String>();
        paramList.add("urls");
        paramList.add(stringParams[2]);
        paramList.add("w");
        paramList.add("240");
        paramList.add("h");
        paramList.add("240");
        params = this.adapter.cache.buildQueryString(paramList);

     	try {
	        URL url = new URL(imageURLStr);              
	        // The cast needs an https URL; a plain http URL throws ClassCastException, which the
	        // outer catch turns into Problem.
	        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(5000);  // 5 secs.
            // Each read may block for up to 5 seconds before timing out.
            conn.setReadTimeout(5000); 
            conn.setRequestProperty("User-Agent", "IxsanoAndroid"); 
            conn.connect(); 

            // The body is written only when there is something to send; closing the writer also
            // closes os, and the finally block closes os even if writing fails.
            if (params.length() > 0) {
            	OutputStream os = null;

            	try {
            		os = conn.getOutputStream();
            		OutputStreamWriter out = new OutputStreamWriter(os);
                    out.write(params);
                    out.flush();
                    out.close();
            	}finally{
            		if (os != null){
            			os.close();
            		}
            	}
            	
        	}
            
            // The file is created before the response is requested, so a failed getInputStream
            // closes and deletes it, then rethrows to the outer catch.
            File file = new File(this.adapter.cachePath, imageFileName);
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is;
            try {
            	is = conn.getInputStream();
            } catch (IOException ioEx) {
            	fos.close();
            	file.delete();
            	conn.disconnect();
            	throw ioEx;
            }
            
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int len = 0;
            
            try{
            	// If a read fails, the catch blocks below delete the partial file so that bindView
            	// cannot decode a truncated sprite.
            	while( (len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }catch (IOException ioEx) {
            	//log error
            	file.delete();
            	this.adapter.logError("Problem in Android.MPGalleryAdapter"+".IOException: Image URL is " + imageURLStr+ ". Message is " + ioEx.getMessage());
            	return "Problem";
            }           
            catch (Exception ex) {
            	//log error
            	file.delete();
            	this.adapter.logError("Problem in Android.MPGalleryAdapter"+".Exception: Image URL is " + imageURLStr+ ". Message is " + ex.getMessage());
                return "Problem";
             } finally {
            	 // This finally block runs even after the returns above, and its own return of
            	 // Problem replaces a success if closing fails.
            	 try {
            		 if (fos != null) fos.flush();
            		 if (fos != null) fos.close();
	                 if (is != null) is.close();
	                 conn.disconnect();
            	 }catch(Exception e){
            		 //log error
            		 this.adapter.logError("Problem in Android.MPGalleryAdapter"+".Exception: Exception while closing streams for Image URL is "+imageURLStr+". Message is " + e.getMessage());
            		 return "Problem";
            	 }
            }
            // null signals success to onDownloadDone.
            return null;
        }
        catch (Exception e) {
        	//log error
        	this.adapter.logError("Problem in Android.MPGalleryAdapter"+".Exception: Exception while loading imageURLStr = " + imageURLStr+". Message is " + e.getMessage());
            // Any failure in URL parsing, connecting or writing the body ends here.
            return "Problem";
        }
    }
    
    public void onDownloadDone(String result){
        if (result == null){  // all is well
        	// Any other result leaves the list as it is.
        	adapter.refresh();
        }
    }
	
	@Override
	public Object doInBackground(Object... params) {
        // Expects the arguments as a String array.
        String[] args = (String[]) params;
		return downloadImage(args);
	}
	
	@Override
	public void onPostExecute(Object result){
		onDownloadDone((String) result);
	}
}
