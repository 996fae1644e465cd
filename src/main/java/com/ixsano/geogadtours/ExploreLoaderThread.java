/*
 * Background thread that loads one page of explore results for a TourStops screen. It appends
 * alternating key and value strings (optional search text, page number and a display-type entry)
 * to the common params, turns the list into a query string, and posts it to the explore URL. The
 * response is stored in stops.infoIxsano, and a runnable is then queued on handlerOne so the list
 * or the error is shown on that handler's thread.
 */
package com.ixsano.geogadtours;

import android.text.TextUtils;

import java.util.ArrayList;

class ExploreLoaderThread extends Thread
{
	final TourStops stops;
	ExploreLoaderThread(TourStops stops) {
		super();
		this.stops = stops;
	}

	@Override
	public void run() {
    	ArrayList<String> tagArray = stops.helper.getCommonParams(stops); 
		if(stops.searchText != null) {
			tagArray.add("search");
			tagArray.add(stops.searchText);
		}
		tagArray.add("cp");
		tagArray.add("" + stops.pageNum);
		// displayType 0, 1 or 2 adds an sp value, 3 adds type POI instead, and any other value
		// adds no parameter.
		switch(stops.displayType) {
			case 0:
				tagArray.add("sp");
				tagArray.add("TourStops");
				break; 
			case 1:
				tagArray.add("sp");
				tagArray.add("CombinedTours");
				break; 
			case 2:
				tagArray.add("sp");
				tagArray.add("CustomTours");
				break;						 
			case 3:
				tagArray.add("type");
				tagArray.add("POI");
				break;
			default:
				break;
		}
   		String queryString = stops.helper.buildQueryString(tagArray);
    	IxsanoConstants gadConstants = new IxsanoConstants();
		// The URL is looked up only while none is set, and it is stored on stops so later loads
		// reuse it.
		if (TextUtils.isEmpty(stops.exploreUrl))
			stops.exploreUrl = gadConstants.string2FromJNI("exploreURL");
		stops.infoIxsano = stops.helper.postToUrl(stops.exploreUrl, queryString);
        // infoIxsano is set even when interrupted, but nothing is posted if the thread was
        // interrupted. A failed fetch (null) posts the network error instead of the list.
        if(!isInterrupted()) {
            stops.handlerOne.post(stops.infoIxsano == null ? stops.networkErrorRunnable : stops.populateRunnable);
        }
	}
}
