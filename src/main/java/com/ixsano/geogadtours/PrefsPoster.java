/*
 * Background thread that POSTs a request body to a given HTTPS address. The body is a query string
 * built once in the constructor from the params list by AppHelper.buildQueryString. The reply is
 * then read line by line. Every exception ends the thread quietly, so the caller gets neither a
 * result nor an error.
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

public class PrefsPoster extends Thread {

	String url = null;
	String body = null;
	
	public PrefsPoster(String postURL, ArrayList<String> params) {
		url = postURL;
		// The body is fixed as a String here, so later changes to the params list do not reach the
		// request.
		body = new AppHelper().buildQueryString(params);
	}

	@Override
	public void run() {
    	URL urlObj=				   null;

		InputStream is=null;
		OutputStream os = null;
		OutputStreamWriter osw = null;
		
		HttpsURLConnection conn = null;
		
		BufferedReader reader=		   null;
				        
		try
		{
                        
	        	urlObj = new URL(url);
                    
        	    // The cast throws ClassCastException for a non-https URL, and the generic catch
        	    // then ends the thread without a trace.
        	    conn=  (HttpsURLConnection) urlObj.openConnection();
        	    conn.setRequestMethod("POST");
        	    
        	    conn.setDoInput(true);
        	    conn.setDoOutput(true);
        	    
        	    // Both timeouts are 5000 ms. A slow server makes these calls throw an IOException,
        	    // which ends the thread silently.
        	    conn.setReadTimeout(5000);
        	    conn.setConnectTimeout(5000);
        	    
        	    conn.setRequestProperty("Content-Type", "text/xml");
                                           
                // Write the request string using an outputstream to the server
                if (body.length() > 0)
                {
                    
            
		            try
		            {
		            
		                os = conn.getOutputStream();
		            	osw = new OutputStreamWriter(os);
		            	osw.write(body);
		            	osw.flush();
		            	// Closing the writer also closes os. The finally block still closes os if
		            	// the write throws first.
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
    
			StringBuffer sb = new StringBuffer();
        
        	try
        	{
                
        		is = conn.getInputStream();
                
        		if(is != null) 
        		{
           
        			reader = new BufferedReader(new InputStreamReader(is));
        			
        			String  inputLine;

        			// readLine strips line terminators, so the appended lines are joined with no
        			// separator between them.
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
			// there's nowhere to report this therefore it's a silent exit
			return;
			
		}
		catch (Exception e)
		{
			// there's nowhere to report this therefore it's a silent exit
			return;
			
		}
	}

}
