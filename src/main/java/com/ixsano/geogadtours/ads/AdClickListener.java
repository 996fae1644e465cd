/*
 * Handles a tap on an ad box by reporting the click, then opening the ad's in-app business page
 * when it has one, or otherwise its destination URL in a browser; the ad data is the AdImageInfo
 * stored as the tapped view's tag.
 */
package com.ixsano.geogadtours.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixsano.geogadtours.BizPage;

class AdClickListener implements View.OnClickListener {
	private final AdView adView;
	AdClickListener(AdView adView){
		this.adView = adView;
	}
	
	public void onClick(View view) {			
		Context context = adView.getContext();			
		AdImageInfo adobj = (AdImageInfo)view.getTag();
		// The click is reported before any navigation, so it is counted even when the ad has no
		// URL or the browser fails to open.
		adView.adUtils.reportAdClick(context, adView.keywords, adView.position, adobj.adOrder, adView.zone, -1, -1, adobj.adId, adobj.campaignId, adobj.callback);
		int bizpageid = adobj.bizPageAdId;
		if (bizpageid > 0) BizPage.startBizPage(context, bizpageid, adobj.adId, adobj.campaignId, adobj.callback);
		else {				
			String url = adobj.destinationUrl;
			if (url == null) return;
			Intent launchBrowser = new Intent("android.intent.action.VIEW", Uri.parse(url));
        	launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {	            		
            	context.startActivity(launchBrowser);
            } catch (Exception e) {
            	adView.logError("Exception in AdView.CreateAdBox.OnClick: Could not open browser on ad click to  " + url + ". Exception is " + e.getMessage());
            }
		}
    }
}
