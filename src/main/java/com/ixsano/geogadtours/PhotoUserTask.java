/*
 * Background download of one image into the Mapper's imageDirPath. The three strings are the
 * endpoint URL, the file name and the value sent as urls, posted as a form with a fixed 100 by 100
 * size over HTTPS, with the response streamed into the file. downloadImage returns null on success
 * and "Problem" otherwise, logging through the Mapper. Only success makes onPostExecute call
 * showUserIcon with the Mapper's infoIxsano.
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

class PhotoUserTask extends BackgroundTask {
    final Mapper mapper;
    
    PhotoUserTask(Mapper mapper) {
        this.mapper = mapper;
    }
    
    public String downloadImage(String... stringParams) {
        // Expects at least three strings in the order endpoint, file name, urls value; index 2 is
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
        // Keys and values alternate: urls, then w and h both 100.
        ArrayList<String> paramList = new ArrayList<String>();
        paramList.add("urls");
        paramList.add(stringParams[2]);
        paramList.add("w");
        paramList.add("100");
        paramList.add("h");
        paramList.add("100");
        params = this.mapper.util.buildQueryString(paramList);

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
            conn.setReadTimeout(5000); 
            conn.setRequestProperty("User-Agent", "IxsanoAndroid"); 
            conn.connect(); 

            // The body is written only when there is something to send; the finally block closes
            // os even if writing fails.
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
            
            // The response stream is opened before the output file is created, so a failed request
            // leaves no file behind and only the connection needs closing.
            InputStream is;
            try {
            	is = conn.getInputStream();
            } catch (IOException ioEx) {
            	conn.disconnect();
            	throw ioEx;
            }
            File file = new File(this.mapper.imageDirPath, imageFileName);
            // Overwrites any existing file of the same name in imageDirPath.
            FileOutputStream fos = new FileOutputStream(file);
            
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int len = 0;
            
            try{
            	while( (len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }catch (IOException ioEx) {
            	//log error
            	file.delete();
            	this.mapper.logError("Problem in PhotoUserTask"+".IOException: Image URL is " + imageURLStr+ ". Message is " + ioEx.getMessage());
            	// Problem skips showUserIcon; the partial file was already removed above.
            	return "Problem";
            }           
            catch (Exception ex) {
            	//log error
            	file.delete();
            	this.mapper.logError("Problem in PhotoUserTask"+".Exception: Image URL is " + imageURLStr+ ". Message is " + ex.getMessage());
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
            		 this.mapper.logError("Problem in PhotoUserTask"+".Exception: Exception while closing streams for Image URL is "+imageURLStr+". Message is " + e.getMessage());
            		 return "Problem";
            	 }
            }
            // null signals success to onDownloadDone.
            return null;
        }
        catch (Exception e) {
        	//log error
        	this.mapper.logError("Problem in PhotoUserTask"+".Exception: Exception while loading imageURLStr = " + imageURLStr+". Message is " + e.getMessage());
            // Any failure in URL parsing, connecting or writing the body ends here.
            return "Problem";
        }
    }
    
    public void onDownloadDone(String result){
        if (result == null){  // all is well
        	// Reached only after the file has been fully written and closed.
        	mapper.showUserIcon(mapper.infoIxsano);
        }
    }
	
	@Override
	public Object doInBackground(Object... params) {
        String[] args = (String[]) params;
		return downloadImage(args);
	}
	
	@Override
	public void onPostExecute(Object result){
		onDownloadDone((String) result);
	}
}
