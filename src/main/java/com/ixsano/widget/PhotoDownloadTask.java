/*
 * Downloads one image by HTTPS POST into service.imageDir. doInBackground hands its String
 * arguments to downloadImage. That method posts a form body built by AppHelper.buildQueryString,
 * copies the response into the named file, and returns null on success or "Problem" on any
 * failure, logging through service.logError. onPostExecute then calls resetState, which replaces
 * service.imageCache with an empty map and clears fullImage whatever the result.
 */
package com.ixsano.widget;

import com.ixsano.geogadtours.BackgroundTask;
import com.ixsano.geogadtours.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

class PhotoDownloadTask extends BackgroundTask
{
	final TourWidget$UpdateService service;
	
	PhotoDownloadTask(TourWidget$UpdateService s)
	{
		service = s;
	}
	
	public String downloadImage(String... params)
	{
		HttpsURLConnection conn = null;
		OutputStream os = null;
		OutputStreamWriter osw = null;

		// params holds the URL, the local file name and the urls value; params[2] is read outside
		// the try, so an array with fewer than three entries throws to the caller.
		String imageURLStr = params[0];
		String filename = params[1];
		String resultMessage = null;
		
		if (imageURLStr == null) 
		{
			return "Problem";
    	}
		
		if (filename == null)
		{
			return "Problem";
		}
		
		// Entries alternate name then value: urls with params[2], then w and h, each with 100.
		ArrayList<String> params2 = new ArrayList<String>();
		params2.add("urls");
		params2.add(params[2]);
		params2.add("w");
		params2.add("100");
		params2.add("h");
		params2.add("100");
		        
		AppHelper helper = new AppHelper();        
		String postContent = helper.buildQueryString(params2);
		
		try
		{
	        // Create connection
			URL urlConn = new URL(imageURLStr);
			
			// The cast needs an https URL; any other scheme throws ClassCastException, which the
			// outer catch turns into "Problem".
			conn = (HttpsURLConnection)urlConn.openConnection();
			
	        conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true); 
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setConnectTimeout(5000); //5 seconds
			conn.setReadTimeout(5000);
	        conn.setRequestProperty("User-Agent", "TourClientAndroid");
	        
	        conn.connect();
	        
	        // Write post data.
	        
	    	if (postContent.length() > 0)
			{
	    		// os is closed in finally even when writing fails; the failure still propagates to
	    		// the outer catch, which logs, disconnects and returns "Problem".
	    		try
	    		{
					os = conn.getOutputStream();
			
					osw = new OutputStreamWriter(os);
					osw.write(postContent);
				
					osw.flush();	
					osw.close();
	    		}
	    		finally
	    		{
	    			if (os != null)
	    			{
	    				os.close();
	    			}
	    		}
			}
	    	
	    	// Download image to local file.
	    	
	    	File file = new File(service.imageDir, filename);
	    	
	        // getInputStream waits for the response, so a connection error or HTTP error status
	        // throws here and goes to the outer catch before any output file is opened.
	        InputStream is = conn.getInputStream();
	        FileOutputStream fos = null;
	        
	        byte[] buffer = new byte[1024];
	        int count = 0;	
	        
	        try
	        {
	        	fos = new FileOutputStream(file);
	        	while ((count = is.read(buffer)) != -1) 
	        	{
		            fos.write(buffer, 0, count);
	        	}
	        }
	        catch(IOException ex)
	        {
	        	file.delete();
	        	
	        	String eMsg = "Message is " + ex.getMessage();
	 	    	service.logError("Problem in PhotoUserTask.doInBackground.IOException: Image URL is " + imageURLStr + ". " + eMsg);
	 	    	// Any error while reading deletes the partly written file.
	 	    	resultMessage = "Problem";
	        }
	        catch (Exception ex)
	        {
	        	file.delete();
	        	
	        	String eMsg = "Message is " + ex.getMessage();
	 	    	service.logError("Problem in PhotoUserTask.doInBackground.Exception: Image URL is " + imageURLStr + ". " + eMsg);
	 	    	resultMessage = "Problem";
	        }
	        finally
	        {
	        	try 
	     		{
	        		// Closing errors override the result: a failed close returns "Problem" even
	        		// when the whole image was written.
	        		if (fos != null)
	        		{
	                	fos.flush();
	        			fos.close();
	        		}
	        		is.close();

	        		conn.disconnect();
	            }
	     	    catch (Exception e) 
	     	    {
	     	    	String eMsg = "Message is " + e.getMessage();
	     	    	service.logError("Problem in PhotoUserTask.doInBackground.Exception: Exception while closing streams for Image URL is " + imageURLStr + ". " + eMsg);
	     	    	return "Problem";
	     	    }	
	        }
		}
		catch (Exception ex)
		{
			String eMsg = "Message is " + ex.getMessage();
	    	service.logError("Problem in PhotoUserTask.doInBackground.Exception: Exception while loading imageURLStr = " + imageURLStr + ". " + eMsg);
	    	resultMessage = "Problem";
	    	if (conn != null)
	    	{
	    		conn.disconnect();
	    	}
		}
	    
	    // null signals success, "Problem" any failure.
	    return resultMessage;
	}
	
	/**
	 * The result argument is not read; the cache is reset after success and failure alike.
	 */
	public void resetState(String resultMessage)
	{
		// Clear the image cache and drop the full image.
		service.imageCache = new HashMap<>();
		service.fullImage = null;
	}

	@Override
	public Object doInBackground(Object... args)
	{
		// The cast requires the arguments to arrive as a String[].
		return downloadImage((String[])args);
	}

	@Override
	public void onPostExecute(Object o)
	{
		resetState((String)o);
	}
}
