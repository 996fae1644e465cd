/*
 * Downloads one ad image in the background and hands it back to the AdView that started it.
 * doInBackground fetches the URL with 5-second connect and read timeouts, gathers the whole body
 * in memory through adView.copyStream, and writes it to a file under adView.adsDirPath. Each
 * failure is logged through adView.logError and returns null, so onPostExecute does nothing. On
 * success the pair of file names goes to onPostExecute, which chooses loadAdImage or showAdImage
 * by whether a second name was given.
 */
package com.ixsano.geogadtours.ads;

import com.ixsano.geogadtours.BackgroundTask;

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

class AdImageTask extends BackgroundTask<String, Integer, String[]>
{
    final AdView adView;

    AdImageTask(AdView parent)
    {
        adView = parent;
    }

    @Override
    public String[] doInBackground(String... params)
    {
        // params must hold three entries: the image URL, the target file name, and an optional
        // image file name that only steers onPostExecute; a null URL or file name skips the
        // download and returns null.
        String imageURLStr = params[0];
        String fileName = params[1];
        String imageFileName = params[2];
        if((imageURLStr != null) && (fileName != null))
        {
            HttpURLConnection c = null;
            InputStream inStream = null;
            FileOutputStream fOutStream = null;
            File f = null;
            ByteArrayOutputStream byteOut;
            OutputStream outStream = null;
            BufferedInputStream bufin = null;
            try
            {
                URL imageURL;
                imageURL = new URL(imageURLStr);
                c = (HttpURLConnection) imageURL.openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                c.setRequestProperty("User-Agent", "IxsanoAndroid");
                c.connect();

                // The file is created only after connect succeeds, so a failed connection leaves
                // nothing on disk.
                f = new File(adView.adsDirPath, fileName);
                inStream = c.getInputStream();
                fOutStream = new FileOutputStream(f);
                bufin = new BufferedInputStream(inStream, 1024 * 4);
                try
                {
                    // Read bytes to the Buffer until there is nothing more
                    // to read(-1).
                    byteOut = new ByteArrayOutputStream();
                    outStream = new BufferedOutputStream(byteOut, 1024 * 4);
                    // The whole body is collected in byteOut first and written to the file in one
                    // call, so a read failure never puts part of an image into the file.
                    adView.copyStream(bufin, outStream);
                    // convert the Bytearray to bytes and write this to
                    // the FileOutputStream
                    outStream.flush();
                    // byteOut holds only what outStream has flushed into it, which is why the
                    // flush above must come first; without it up to the last 4 KB of the image
                    // would be missing.
                    fOutStream.write(byteOut.toByteArray());
                }
                catch (IOException e)
                {
                    // Removing the file opened above leaves no empty or partial file behind under
                    // this name.
                    f.delete();
                    adView.logError("Problem in Android.AdView.PhotoUserTask.IOException: "
                                    + "Image URL is "
                                    + imageURLStr
                                    + ". Message is "
                                    + e.getMessage());
                    return null;
                }
                catch (Exception e)
                {
                    f.delete();
                    adView.logError("Problem in Android.AdView.PhotoUserTask.Exception: "
                                    + "Image URL is "
                                    + imageURLStr
                                    + ". Message is "
                                    + e.getMessage());
                    return null;
                }
                finally
                {
                    try
                    {
                        // This cleanup runs on every path, including the early returns above; if
                        // closing throws, the task returns null even after a good download, so
                        // onPostExecute skips the ad.
                        fOutStream.flush();
                        fOutStream.close();
                        inStream.close();
                        adView.closeQuietly(bufin);
                        adView.closeQuietly(outStream);
                        c.disconnect();
                    }
                    catch (Exception e)
                    {
                        adView.logError("Problem in Android.AdView.PhotoUserTask.Exception: "
                                        + "Exception while closing streams for "
                                        + "Image URL is "
                                        + imageURLStr
                                        + ". Message is "
                                        + e.getMessage());
                        return null;
                    }
                }
            }
            catch (Exception e)
            {
                // Reached when the URL is malformed, connecting fails or the file cannot be
                // opened; c is still null if the connection was never opened.
                if(c != null)
                    c.disconnect();
                adView.logError("Problem in Android.AdView.PhotoUserTask.Exception: "
                                + "Exception while loading imageURLStr = "
                                + imageURLStr
                                + ". Message is "
                                + e.getMessage());
                return null;
            }
            return new String[]
            { fileName, imageFileName };
        }
        return null;
    }

    @Override
    public void onPostExecute(String[] result)
    {
        if(result != null)
        {
        	// A null second name means only the downloaded file is known, so it goes to
        	// loadAdImage; otherwise both names go to showAdImage.
        	if(result[1] == null)
        		adView.loadAdImage(result[0], null);
        	else
        		adView.showAdImage(result[0], result[1], null);
        }
    }
}
