/*
 * Click handler for the fallback banner: it opens in a browser the URL the constants helper
 * returns for its key, and logs through the view if that fails.
 */
package com.ixsano.geogadtours.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixsano.geogadtours.IxsanoConstants;

class AdvertiseClickListener implements View.OnClickListener {
	private final AdView adView;
	AdvertiseClickListener(AdView adView) {
		this.adView = adView;
	}
	
	public void onClick(View view) {
		IxsanoConstants gconstants = new IxsanoConstants();
		String url = gconstants.string2FromJNI("advertiseIxsanoURL");
		// With no URL, the tap does nothing.
		if (url == null) return;
		Intent launchBrowser = new Intent("android.intent.action.VIEW", Uri.parse(url));
		launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			adView.getContext().startActivity(launchBrowser);
		} catch (Exception e) {
			adView.logError("Exception in AdView.DisplayAdvertiseHere.OnClick: Could not open browser on ad click to  " + url + ". Exception is " + e.getMessage());
		}	
	}
}
