/*
 * Downloads one image in the background: doInBackground passes its String arguments to
 * downloadImage, which POSTs a form to the image URL over HTTPS and streams the response into a
 * file in the parent PurchaseAdapter's cache directory. downloadImage returns null on success and
 * "Problem" when an input is null or an exception occurs, logging the cause through the parent.
 * onPostExecute hands that result to notifyImageSaved, which, only when the result is null, sends
 * a FILESAVED broadcast and then clears the parent's cache.
 */
package com.ixsano.geogadtours;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/** Background task that downloads an image for the
 * DisplaySpriteAdapter. It posts a request via HTTPS
 * and saves the returned image to the cache directory.
 */

class ImageDownloadTask2 extends BackgroundTask
{
	final PurchaseAdapter parent;
	
	ImageDownloadTask2(PurchaseAdapter parent) {
		this.parent = parent;
	}
	
	public String downloadImage(String... params)
	{
		URL imageURL = null;
		// params must hold at least three strings: the image URL, the cache file name and the
		// value sent as the urls field; with fewer, an ArrayIndexOutOfBoundsException leaves this
		// method because these reads sit outside the try.
		String imageURLStr = params[0];
		String fileName = params[1];
		String returnMsg = null;
		if (imageURLStr == null || fileName == null)
			return "Problem";
		
		String postVars = null;
		// Names and values alternate: urls then params[2], w then 100, h then 100, which
		// parent.fileHelper.buildQueryString turns into the POST body.
		ArrayList<String> nvPairs = new ArrayList<String>();
		nvPairs.add("urls");
		nvPairs.add(params[2]);
		// requested width and height
		nvPairs.add("w");
		nvPairs.add("100");
		nvPairs.add("h");
		nvPairs.add("100");
		postVars = parent.fileHelper.buildQueryString(nvPairs);

		try {
			imageURL = new URL(imageURLStr);
			// The cast only succeeds for an https URL; any other scheme throws here and ends in
			// the outer catch as Problem.
			HttpsURLConnection conn = (HttpsURLConnection)imageURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Connecting and reading each time out after 5 seconds; a timeout surfaces as an
			// exception and ends as Problem.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("User-Agent", "IxsanoAndroid");
			conn.connect();

			// The body is written only when the query string is non-empty.
			if (postVars.length() > 0) {
				OutputStream os = null;
				try {
					os = conn.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os);
					osw.write(postVars);
					osw.flush();
					osw.close();
				}
				catch (Exception e) {
					throw e;
				}
				finally {
					if (os != null)
						os.close();
				}
			}

			// The target file sits directly in parent.cachePath under the given name, and opening
			// the stream below overwrites any file already there.
			File file = new File(parent.cachePath, fileName);
			InputStream is = null;
			try {
				is = conn.getInputStream();
			}
			catch (IOException e) {
				// An error status from the server also throws here; the connection is closed
				// before rethrowing, and no file has been opened yet.
				conn.disconnect();
				throw e;
			}
			// The file is created once the response can be read. Any exception while copying
			// deletes what was already written.
			FileOutputStream fos = new FileOutputStream(file);
			// Copies the response in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int bytesRead = 0;

			try
			{
				while ((bytesRead = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, bytesRead);
				}
			}
			catch (IOException ioe)
			{
				// A partial file is deleted so a failed copy leaves nothing behind in the cache.
				file.delete();
				parent.logProblem("Problem in Android.DisplaySpriteAdapter.IOException: "
						+ "Image URL is " + imageURLStr + ". Message is " + ioe.getMessage());
				returnMsg = "Problem";
			}
			catch (Exception e)
			{
				file.delete();
				parent.logProblem("Problem in Android.DisplaySpriteAdapter.Exception: "
						+ "Image URL is " + imageURLStr + ". Message is " + e.getMessage());
				returnMsg = "Problem";
			}
			finally
			{
				try
				{
					// Runs after success and failure alike; a failure here returns Problem at
					// once, overriding returnMsg, and keeps whatever file was written.
					fos.flush();
					fos.close();
					is.close();
					conn.disconnect();
				}
				catch (Exception e)
				{
					parent.logProblem("Problem in Android.DisplaySpriteAdapter.Exception: "
							+ "Exception while closing streams for "
							+ "Image URL is " + imageURLStr + ". Message is " + e.getMessage());
					return "Problem";
				}
			}
		}
		catch (Exception e) {
			// The exceptions rethrown from the write and from opening the response also end here.
			parent.logProblem("Problem in Android.DisplaySpriteAdapter.Exception: "
					+ "Exception while loading imageURLStr = "
					+ imageURLStr + ". Message is " + e.getMessage());
			returnMsg = "Problem";
		}
		// null means the copy finished and every stream closed without error.
		return returnMsg;
	}
	
	public void notifyImageSaved(String returnMsg) {
		// Only a null result counts as success; a Problem result sends nothing and leaves the
		// cache as it is.
		if (returnMsg == null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.ixsano.geogadtours.custom.intent.action.FILESAVED");
			broadcastIntent.putExtra("com.ixsano.geogadtours.DisplaySpriteAdapter.DIRECTORY", "ts");
			// The image extra is read from parent.fileName at this moment, not taken from the file
			// name given to downloadImage.
			broadcastIntent.putExtra("com.ixsano.geogadtours.DisplaySpriteAdapter.IMAGEFILE", parent.fileName);
			parent.context.sendBroadcast(broadcastIntent);
			// The parent's cache is cleared only after the broadcast has been sent.
			parent.clearCache();
		}
	}

	@Override
	public Object doInBackground(Object... params) {
		// The cast only succeeds when the array passed in is itself a String[], not merely an
		// Object[] holding strings.
		return downloadImage((String[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		notifyImageSaved((String) result);
	}
}
