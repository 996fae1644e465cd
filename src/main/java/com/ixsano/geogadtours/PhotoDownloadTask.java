/*
 * Downloads an image over HTTPS into the holder's private cache directory as a background task,
 * posting the image list, width and height as a form body. onDownloadDone sets up the GL surface
 * only after a complete download. Each failure deletes any partial file where possible and reports
 * through HoldMeUp.showError.
 */
package com.ixsano.geogadtours;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

class PhotoDownloadTask extends BackgroundTask { 
	final HoldMeUp holder;
	/**
	 * This tag prefixes every error message this task reports.
	 */
	String taskTag = "PhotoUserTask";
	
	PhotoDownloadTask(HoldMeUp holder) {
		  this.holder = holder;
	}

	/** Downloads the image into the cache directory; returns null on success, "Problem" otherwise. */
	public String downloadImage(String... urls) {
		String result = "Problem";
		OutputStream out = null;
		InputStream in = null;
		HttpsURLConnection urlConnection = null;
		FileOutputStream os = null;
		// Five strings are expected: image URL, file name, URL list, width and height. A null URL
		// or file name returns "Problem" before any network work.
		String imageURLStr = urls[0];
		String dealNameStr = urls[1];
		if (imageURLStr == null) return result;
		else if (dealNameStr == null) return result;
		
		ArrayList<String> args = new ArrayList<String>();
		args.add("urls");
		args.add(urls[2]);
		String w = urls[3];
		String h = urls[4];
		args.add("w");
		args.add(w);
		args.add("h");
		args.add(h);
		// The list alternates names and values and is turned into the form body sent with the
		// POST.
		String params = holder.helper.buildQueryString(args);
		try { 
			URL imageURL = new URL(imageURLStr);
			urlConnection = (HttpsURLConnection) imageURL.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Each timeout is 7 seconds. Hitting either one raises an exception that the outer
			// catch turns into "Problem".
			urlConnection.setConnectTimeout(7000); //milliseconds
			urlConnection.setReadTimeout(7000);
			urlConnection.setRequestProperty( "User-Agent", "IxsanoAndroid" );
			urlConnection.connect();
			try {
				// An empty query string sends no body at all.
				if (params.length() > 0) {
					out = urlConnection.getOutputStream();
					OutputStreamWriter wr = new OutputStreamWriter(out);
					wr.write(params);
					wr.flush();
					wr.close();
				}
			} finally {
				if (out != null) out.close();
			}
			// The cache directory is set up lazily on first use. Setting cachePath here lets later
			// downloads skip this block.
			if (holder.cachePath == null) {
				holder.initCacheDir();
				holder.cacheDir = holder.getApplicationContext().getDir("ts", Context.MODE_PRIVATE);
				holder.cachePath = holder.cacheDir.getAbsolutePath();
			}
			// The file name comes from the caller, so downloading the same name again overwrites
			// the earlier file.
			File fFullSize = new File(holder.cachePath, dealNameStr);
			in = urlConnection.getInputStream();
			
			os = new FileOutputStream(fFullSize);
			int nRead;
			byte[] blob = new byte[1024];//1K chunks

			try {
				while ((nRead = in.read(blob)) != -1) {
					os.write(blob, 0, nRead);
				}
				// Success is recorded only after the whole stream has been copied.
				result = null;//success
			} catch(IOException e) {
				result = "Problem";
				fFullSize.delete();//delete the partial file
				HoldMeUp.showError(holder, "Problem in "+taskTag+".doInBackground.IOException: Image URL is "+imageURLStr+". Message is "+e.getMessage());
			} catch(Exception e) {
				result = "Problem";
				fFullSize.delete();//delete the partial file
				HoldMeUp.showError(holder, "Problem in "+taskTag+".doInBackground.Exception: Image URL is "+imageURLStr+". Message is "+e.getMessage());
			} finally {
				// A failure while closing resets the result to "Problem" even after a complete
				// copy, so the GL surface is then not set up.
				try {
					os.flush();
					os.close();
					in.close();
					urlConnection.disconnect();
				} catch (Exception e) {result = "Problem";
					HoldMeUp.showError(holder, "Problem in "+taskTag+".doInBackground.Exception: Exception while closing streams for Image URL is "+imageURLStr+". Message is "+e.getMessage());
				}
			}
		} catch(Exception e) {
			result = "Problem";
			if (urlConnection != null) urlConnection.disconnect();
			HoldMeUp.showError(holder, "Problem in "+taskTag+".doInBackground.Exception: Exception while loading imageURLStr = "+ imageURLStr + ". Message is "+e.getMessage());
		}
		return result;
	}

	public void onDownloadDone(String result) {
		// On failure nothing more happens here, because the error was already reported during the
		// download.
		if (result == null) holder.setupGlSurface();
	}

	@Override
	public Object doInBackground(Object... params) {
		return downloadImage((String[])params);
	}

	@Override
	public void onPostExecute(Object r) {
		onDownloadDone((String)r);
	}
}
