package com.ixsano.geogadtours;

import java.util.ArrayList;

class TourLoadThread extends Thread {
	final Tour tour;
	
	TourLoadThread (Tour tour){
		this.tour = tour;
	}
	
			
    /**
     * Runs off the UI thread because postToUrl blocks. infoIxsano is written from this thread before
     * the follow-up is posted.
     */
    public void run(){
		
        // build Http Post request
	   	ArrayList tourPairs = tour.helper.getCommonParams(tour);
	   	tourPairs = tour.appendTrackingParams(tourPairs);

  	   	// stringify parameters
		String getInfoParamStr = tour.helper.buildQueryString(tourPairs);
		
		// get url
		IxsanoConstants gdConstants = new IxsanoConstants();
		String urlStr = gdConstants.string2FromJNI("getContentPageInfoURL");
		
		// post request and get returned JSON Object
		tour.infoIxsano = tour.helper.postToUrl(urlStr, getInfoParamStr);
		
	   	// If this thread is interrupted, the follow-up callback is never posted.
	   	if(!this.isInterrupted()){
			tour.handler.post(tour.uiRunnable);
		}
    }
}
