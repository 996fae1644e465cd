/*
 * Background thread that posts the common and tracking parameters to the endpoint stored under
 * getContentPageInfoURL and keeps the response in act.infoJson. It then posts stopRunnable to
 * mainHandler, so populateViews runs on the handler's thread.
 */
package com.ixsano.geogadtours;

import java.util.ArrayList;

class ContentLoaderThread extends Thread {
	
	ContentLoaderThread(TourStop act) {
		this.act = act;
	}

    public void run() {

		ArrayList postFieldPairsAll = act.appHelper.getCommonParams(act);	
		
		ArrayList postFieldPairs = act.appendTrackingParams(postFieldPairsAll);
		
	    String urlStr = act.appHelper.buildQueryString(postFieldPairs); 
            
		String getContentPageInfoURL = new IxsanoConstants().string2FromJNI("getContentPageInfoURL");
	    
	    act.infoJson = act.appHelper.postToUrl(getContentPageInfoURL, urlStr);
	    
	    // An interrupted thread still stores infoJson but skips the post, so a cancelled load does
	    // not fill the views.
	    if (!this.isInterrupted()) {
	    	act.mainHandler.post(act.stopRunnable);
	    }

	}  // end run

    final TourStop act;

} // end class ContentLoaderThread
