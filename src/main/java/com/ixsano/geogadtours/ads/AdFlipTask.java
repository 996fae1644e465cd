/*
 * Runs every three seconds while a multi-ad flipper is shown, logging one visible impression for
 * each ad box as it is displayed, and stops once every box has been logged.
 */
package com.ixsano.geogadtours.ads;

class AdFlipTask implements Runnable {
	final AdView adView;
	
	AdFlipTask(AdView adView) {
		this.adView = adView;
	}
	
	public void run() {
		adView.flipHandler.removeCallbacks(adView.flipTask);
		int flipindex = adView.flipper.getDisplayedChild();
		if (!adView.impressionsLogged[flipindex]) {
			AdImageInfo adobj = (AdImageInfo) (adView.flipper.getCurrentView()).getTag();
			// Text ads count at once; image ads count only after their picture has loaded and set
			// enabled.
			if ("Text".equals(adobj.type) || (adobj.enabled && "Image".equals(adobj.type))) {
				adView.adUtils.reportAdVisible(adView.getContext(), adView.keywords, adView.position, adobj.adOrder, adView.zone, -1, -1, adobj.adId, adobj.campaignId, adobj.callback);
				adView.impressionsLogged[flipindex]= true;
			}				
		}
					
		// check if all ad impressions have been logged
		boolean alllogged = true;
		for (boolean logged : adView.impressionsLogged)
			if (!logged) {
				alllogged = false;
				break;				
			}
		if (!alllogged) adView.flipHandler.postDelayed(adView.flipTask, 3000);			
	}
}
