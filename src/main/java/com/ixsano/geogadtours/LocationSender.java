package com.ixsano.geogadtours;

import android.content.Context;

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
 * Background thread that POSTs the common Ixsano parameters plus cl=always. The reply is read to
 * the end, and failures go to reportError instead of being thrown.
 */
public class LocationSender extends Thread
{
	
	private 		Context		context =		null;
	
	public LocationSender(Context sellerContext)
	{
		context = sellerContext;
	}
	
	/**
	 * Null messages are dropped. Every report goes through AppHelper with the context given at
	 * construction.
	 */
	private void reportError(String errorMsg)
	{
		if (errorMsg != null)
		{
			AppHelper ah = new AppHelper();
			ah.reportError(context, "Problem in Android.SendCurrLocAccess2Ixsano: Error is " + errorMsg);
		}
	}
	
	@Override
	public void run()
	{
		String 							url = 				null;
		StringBuffer 			    	sb =   				null;
        AppHelper						ah =				null; 
    	ArrayList<String> 				params = 			null;
    	String							queryString =       null;


		url = 						new IxsanoConstants().string2FromJNI("saveMyPrefURL");

    	ah = 						new AppHelper();

    	// get the list of parameters needed for every call to the Ixsano server
   	    params =				 	ah.getCommonParams(this.context);
   	    
   	    // add the cl name-value pair to the params list
   	    params.add("cl");
   	    // Values follow their names in the flat params list, so this must stay directly after
   	    // "cl".
   	    params.add("always");

   	    
   	    // build the query string
		queryString =				ah.buildQueryString(params);
			
    	
        HttpsURLConnection 			conn = 				null;
        OutputStream 				wr =				null;
        BufferedReader 				reader =			null;
        InputStream 				is =				null;
        OutputStreamWriter 			out = 				null;

        try
        {
            
            // Set up the connection to the server and the write request
        	conn=  					(HttpsURLConnection) (new URL(url)).openConnection();
        	
			conn.setRequestMethod(									"POST");
        	conn.setDoInput(									true);
        	conn.setDoOutput(									true);
        	conn.setRequestProperty("Content-Type",						"application/x-www-form-urlencoded");
			// Connecting and reading each wait at most 30 seconds before an IOException ends the
			// attempt.
			conn.setConnectTimeout(								30000);
			conn.setReadTimeout(								30000);
			conn.setRequestProperty("User-Agent", 				"IxsanoAndroid");
        	    
        	conn.connect();       	
                        
             // Write the request string using an outputstream to the server
            if (queryString.length() > 0)
            {
		    	 // Reached only for a non-empty query string. Otherwise the POST carries no body.
		    	 try
		    	 {
		            
		    		wr = conn.getOutputStream();
		    		out = new OutputStreamWriter(wr);
		    		out.write(queryString);
		    		out.flush();
		    		out.close();
		    	
		    	 }
		    	finally
		    	{
		    		if (wr != null)
		    		{
		                wr.close();
		    		}
		    	}
            }
            
            // fetch the reply as a series of Strings
	    	 sb =				new StringBuffer();
	    	 
	    	 // Reply lines are joined without separators. getInputStream throws an IOException on
	    	 // an HTTP error status, which lands in the catch below.
	    	 try
	    	 { 
	    		 is = 		 conn.getInputStream();
			            				            
			     if(is != null) 
			     {
			        reader = 			new BufferedReader(new InputStreamReader(is));
					String  inputLine = null;
		
					while ((inputLine = reader.readLine()) != null) 
					{
					    sb.append(inputLine);
					}
			
			     }
			 	
	    	 }
	    	 finally
	    	 {
	    		 if (is != null)
	    		 {
			            is.close();
	    		 }
	    	 }
			
	    	
        }
        catch (IOException ioe)
        {
        	reportError("Problem in Android.SendCurrLocAccess2Ixsano.IOException: Could not send user prefs for " + queryString + ". Message is " + ioe.getMessage());

        }
        catch (Exception e)
        {
        	reportError("Problem in Android.SendCurrLocAccess2Ixsano.Exception: Could not send user prefs for " + queryString  + ". Message is " + e.getMessage());
        }
        finally
        { // close the connection

        	// disconnect has its own try, so a failure here is reported instead of escaping run().
        	try
        	{
        		conn.disconnect();
        	}
        	catch (Exception e)
        	{
        		reportError("Problem in Android.SendCurrLocAccess2Ixsano.Exception: Exception while closing streams for ProcessPrefs URL is " + queryString  + ". Message is " + e.getMessage());
        	}
        }
		
 		
	}

}
