package com.ixsano.geogadtours;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the business page's picture into the page's image directory, then shows it.
 */
class ImageLoadTask extends BackgroundTask {
	final BizPage page;

	ImageLoadTask(BizPage page) {
		this.page = page;
	}

	/**
	 * imageArray[0] is the URL and imageArray[1] the file name. Returns the file name on success,
	 * or null if either is null or any step fails.
	 */
	public String loadImage(String... imageArray) {
		String imageURLStr = imageArray[0];
		String fileName = imageArray[1];
		if (imageURLStr == null || fileName == null) return null;
		String result = fileName;
		File f = new File(page.imageDir, fileName);
		FileOutputStream fos = null;
		InputStream in = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(imageURLStr);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestProperty("User-Agent", "IxsanoAndroid");
			con.connect();
			in = new BufferedInputStream(con.getInputStream(), 1024);
			fos = new FileOutputStream(f);
			page.copyStream(in, fos);
		} catch (Exception e) {
			result = null;
			f.delete();
			page.logError("Exception in BizPage.ImageLoadTask: Image URL is " + imageURLStr + ". Message is " + e.getMessage());
		} finally {
			page.closeQuietly(fos);
			page.closeQuietly(in);
			if (con != null) con.disconnect();
		}
		return result;
	}

	@Override
	public Object doInBackground(Object... params) {
		return loadImage((String[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		page.updateImage((String) result);
	}
}
