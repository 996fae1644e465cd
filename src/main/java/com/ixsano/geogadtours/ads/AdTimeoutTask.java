/*
 * Fires five seconds after the alternative ad view is requested; unless loaded is true by then, it
 * discards that view, clears the ad area and shows the built-in banner if fallback is enabled.
 */
package com.ixsano.geogadtours.ads;

import android.view.View;

class AdTimeoutTask implements Runnable {
	final AdView adView;
	
	AdTimeoutTask(AdView adView) {
		this.adView = adView;
	}
	
	public void run() {
		adView.timeoutHandler.removeCallbacks(adView.timeoutTask);
		adView.timeoutHandler = null;
		if (!adView.loaded) {
			adView.googleAdView.b();
			adView.googleAdView.setVisibility(View.GONE);
			adView.googleAdView.removeAllViews();
			adView.googleAdView = null;
			adView.clearAds();
			if (adView.fallbackEnabled) adView.showFallbackAd();
		}			
	}
}
