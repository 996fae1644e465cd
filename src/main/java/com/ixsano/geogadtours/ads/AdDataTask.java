/*
 * Downloads the ad list in the background and hands it back to its AdView. doInBackground passes
 * the two strings from AdView.getData, the server URL and the form-encoded body, to fetchAds.
 * fetchAds POSTs the body and parses the JSON reply into AdImageInfo objects. onPostExecute then
 * displays the ads or, when none came back and fallback is enabled, asks the view for alternative
 * ads.
 */
package com.ixsano.geogadtours.ads;

import com.ixsano.geogadtours.BackgroundTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdDataTask extends BackgroundTask {
	private final AdView adView;
	
	AdDataTask(AdView adView) {
		this.adView = adView;
	}
	
	/**
	 * Returns null, never an empty list, on every failure: a null URL or body, any network or
	 * parse exception, a reply of five characters or fewer, or an empty "Ads" array. Only the
	 * exception and empty-array cases are logged through the view.
	 */
	public ArrayList fetchAds(String... params) {
		String adUrl = params[0];
		String data = params[1];
		ArrayList ads = null;
		if (adUrl == null) return null;
		if (data == null) return null;
		
		HttpsURLConnection dataConnection;
		URL url;
		StringBuilder sb = new StringBuilder();
		try {
			url = new URL(adUrl);
			dataConnection = (HttpsURLConnection) url.openConnection();
			dataConnection.setRequestMethod("POST");
			dataConnection.setDoInput(true);
			dataConnection.setDoOutput(true);
			dataConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			dataConnection.setConnectTimeout(5000); //set timeout to 5 seconds
			dataConnection.setReadTimeout(5000); //set socket timeout to 5 seconds				
			dataConnection.setRequestProperty("User-Agent", "IxsanoAndroid");
			
			// Send the POST		
			dataConnection.connect();		
			// An empty body sends no request content at all.
			if (data.length() > 0) {
				OutputStream os = null;
				try {
					os = dataConnection.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os);
					osw.write(data);
					osw.flush();
					osw.close();
				} finally {
					if (os != null) os.close();
				}
			}

			// Read the response
			BufferedReader br = null; 
			try {			
				br = new BufferedReader(new InputStreamReader(dataConnection.getInputStream()));      
				String line;			
				// Lines are joined with no separator; the JSON parser does not need the line
				// breaks.
				while ((line = br.readLine()) != null) {
					sb.append(line);            
				}
			} finally {
				try { 
					if (br != null) br.close();
				} catch (Exception ignore) {					
				}
			} 
			
			String result = sb.toString();
			if (result == null) return null;
			if (result.length() <= 5) return null;
			try {
				JSONObject jsonobj = new JSONObject(result);
				JSONArray jsonads = jsonobj.getJSONArray("Ads");
				// An empty "Ads" array is logged together with the raw reply and treated like a
				// failure.
				int howmany = jsonads.length(); 
				if (howmany <= 0) {
					adView.logError("Exception in AdView.DataUserTask: Could not organize returned ad data on " + data + ". Data was " + result);
					return null;
				}
				ads = new ArrayList();
			    for (int i=0; i<howmany; i++) {
			    	AdImageInfo adinfo = new AdImageInfo();
			    	JSONObject jsonad = jsonads.getJSONObject(i);
			    	// Missing numbers become -1 and missing strings become null.
			    	adinfo.campaignId = jsonad.optInt("CampaignID",-1);
			    	adinfo.adId = jsonad.optInt("AdID", -1);
			    	adinfo.adOrder = jsonad.optInt("AdOrder", -1);
			    	adinfo.callback = jsonad.optString("CB", null);
			    	adinfo.bizPageAdId = jsonad.optInt("BizPageAdID",-1);
			    	adinfo.destinationUrl = jsonad.optString("DestinationURL", null);
			    	adinfo.displayUrl = jsonad.optString("DisplayURL", null);
			    	adinfo.headline = jsonad.optString("Headline", null);
			    	adinfo.line1 = jsonad.optString("Line1", null);
			    	adinfo.line2 = jsonad.optString("Line2", null);
			    	adinfo.imageUrl = jsonad.optString("Image", null);
			    	adinfo.pageLocation = jsonad.optInt("PageLocation", -1);
			    	adinfo.picHeight = jsonad.optInt("PicHeight", -1);
			    	adinfo.picWidth = jsonad.optInt("PicWidth", -1);
			    	adinfo.type = jsonad.optString("Type", null);
			    	ads.add(adinfo);
			    }
			} catch (JSONException e){
				adView.logError("Exception in AdView.DataUserTask: Could not read ads on " + data + ". JSONException is " + e.getMessage());
				return null;
			}
		} catch (Exception e) {
			adView.logError("Exception in AdView.DataUserTask: Could not read ads from Ixsano server on " + data + ". Exception is " + e.getMessage());
			return null;
		}			
		return ads;
	}
	
	/**
	 * A null list and an empty list both count as no ads; with fallback disabled, the view is left
	 * as it is.
	 */
	public void onAdsLoaded(ArrayList ads) {
		if (ads != null && ads.size() > 0) adView.displayAds(ads);
		else if (adView.fallbackEnabled) adView.getAltAds();				
	}
	
	@Override
	public Object doInBackground(Object... params) {
		// The cast relies on execute being given a String array, as getData does.
		return fetchAds((String[]) params);
	}
	
	@Override
	public void onPostExecute(Object result) {
		onAdsLoaded((ArrayList) result);		
	}
}
