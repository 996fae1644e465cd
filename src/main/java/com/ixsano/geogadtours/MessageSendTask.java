/*
 * Background task that builds an XML message from the first string argument, POSTs it over HTTPS
 * to a URL taken from native code, and reports success only when the reply body is exactly OK.
 * doInBackground hands its arguments to sendMessage. Any IOException is logged instead of thrown.
 */
package com.ixsano.geogadtours;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class MessageSendTask extends BackgroundTask {
   MessageSendTask(IxsanoMediaPlayer player) 
   {
      mplayer = player;
   }

   public Boolean sendMessage(String... messageStrings)
   {
      String result = null;
      URL url = null;
      StringBuffer response = null;
      HttpsURLConnection connection = null;

      // A built message that is null or at most 5 characters long is not sent; the method then
      // compares that built text itself against OK.
      result = mplayer.buildStreamInfoXml(messageStrings[0]);
      if(result != null && result.length() > 5)
      {
         try 
         {
	      	  IxsanoConstants c = new IxsanoConstants();
	      	  String urlString = c.string2FromJNI("getMobileMessageURL");
	          url = new URL(urlString);
	          // The URL must be https: another scheme makes this cast throw ClassCastException,
	          // which the IOException catch does not handle.
	          connection = (HttpsURLConnection) url.openConnection();
	          connection.setRequestMethod("POST");
	          connection.setDoInput(true);
	          connection.setDoOutput(true);
	          connection.setRequestProperty("Content-Type", "text/xml");

			 // The writer uses the platform default charset. The finally block closes the stream
			 // even when the write throws.
			 OutputStream output = null;
			 try
	         {
					output = connection.getOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(output);
					writer.write(result);
					writer.flush();
					writer.close();
         	}
         
         	finally
         	{
            	if (output != null) output.close();
         	}

			 InputStream input = null;
             try
             {
                  String line = null;
                  response = new StringBuffer();
                  input = connection.getInputStream();
                  if (input != null)
                  {
                      BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                      while ((line = reader.readLine()) != null) response.append(line);
                  }
                  // readLine strips line breaks, so a body of OK followed by a newline becomes OK
                  // and passes the final check.
                  result = response.toString();
               }

	    
            finally
            {
               if (input != null) input.close();
            }
         } 
        
         catch(IOException e) 
         { 
            // After the failure is logged, the method falls through to the final check. A failure
            // before the reply was stored leaves result holding the outgoing XML, so false is
            // returned.
            mplayer.logProblem("Problem in MessageUserTask: IOException is " + e.getMessage()); 
         }
      }

      return result != null && result.equals("OK") ? true : false;
   }
   final IxsanoMediaPlayer mplayer;

   @Override
   public Object doInBackground(Object... args) {
	   // The cast needs the caller to pass a String array; any other array type throws
	   // ClassCastException.
	   return sendMessage((String[]) args);
   }
}
