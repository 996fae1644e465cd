package com.ixsano.geogadtours;

import java.util.ArrayList;

/**
 * Class that allows the CustomTour to loads its content on another thread.
 * Posts the delayed task of the tour when done loading
 */
class CustomTourContentLoaderThread extends Thread {
	private final CustomTour tour;

	CustomTourContentLoaderThread(CustomTour tour) {
		this.tour = tour;
	}
	
    /**
    *  Goes to the content page info url to load the info for this tour
    */
    public void run() {
    	// The network request runs on this thread, off the UI thread; the reply is stored in
    	// tour.infoJson.
    	ArrayList<String> getParams = tour.helper.getCommonParams(tour);
		ArrayList<String> postParams = tour.addTrackingParams(getParams);
    	String params = tour.helper.buildQueryString(postParams);
		IxsanoConstants strings = new IxsanoConstants();
        String serverUrl = strings.string2FromJNI("getContentPageInfoURL");
    	tour.infoJson = tour.helper.postToUrl(serverUrl, params);
    	// An interrupted thread still writes infoJson but does not post delayedTask.
    	if (!this.isInterrupted()) {
    		// Posting through uiHandler runs delayedTask on that handler's thread, not on this
    		// one.
    		tour.uiHandler.post(tour.delayedTask);
    	}
    }

}
