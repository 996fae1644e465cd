package com.ixsano.geogadtours;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches the text at one URL in the background and hands it, or null, to the owner's
 * returnData.
 */
class IxsanoDataTask extends BackgroundTask {
	
    // Hold reference to owner
    final GetIxsanoData data;
    
    
    // Constructor
    IxsanoDataTask(GetIxsanoData p) {
    	
        super();
        this.data = p;
    
    }

    
    // Download data from background thread
    public String download(String... p) {
    	
    	String nResult = null;
        // Only the first parameter is read; any further URLs are ignored.
        String urlString = p[0];
        
        // A null URL skips the request, and null is delivered.
        if (urlString != null) {
			
			try {

                // Set up elements of collection
                URL url = new URL(urlString);
                URLConnection urlConn = url.openConnection();

                // Set up connection
                urlConn.setConnectTimeout(5000);
                // Connect and read each time out after 5000 ms.
                urlConn.setReadTimeout(5000);
                urlConn.setRequestProperty("User-Agent", "IxsanoAndroid");
                urlConn.connect();

                // Open the stream
                InputStream inputStream = urlConn.getInputStream();

                // Set up  the output stream
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {

                // Read the data from the stream in blocks and output the data to the BAOS
                byte[] dataBlock = new byte[1024];
                int count = 0;
                while ((count = inputStream.read(dataBlock)) != -1) {

                    output.write(dataBlock, 0, count);

                }

                // Flush the stream
                output.flush();
                output.close();

                } finally {
                // Close the stream
                inputStream.close();
                }

                // The bytes are decoded with the platform default charset.
                nResult = new String(output.toByteArray());
                
			} catch (IOException e) {
				
				// After an IO failure the error is reported, and null still reaches returnData.
				data.logError("IOException: " + e.getMessage());
				
			}
            
        }
        
        return nResult;
        
    }
    
    
    // Deliver result in UI thread
    public void deliverResult(String json) {
    	
    	data.returnData(json);
        
    }
    

	// Invoke the long-running operation in a separate thread
    @Override
    public Object doInBackground(Object... arg0) {
    	
        // The cast works only when the argument array really is a String[].
        return download((String[]) arg0);

    }

    
    // Display appropriate UI
    @Override
    public void onPostExecute(Object arg0) {

        deliverResult((String) arg0);
        
    }
	
}
