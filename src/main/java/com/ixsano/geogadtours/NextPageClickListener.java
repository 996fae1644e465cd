/*
 * Click handler that opens TourStops for the next page with the same display type, then finishes
 * this screen.
 */
package com.ixsano.geogadtours;

import android.view.View;

class NextPageClickListener implements View.OnClickListener
{
	final TourStops stops;
	NextPageClickListener(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(View v) {
    	TourStops.launch(stops, stops.displayType, stops.pageNum + 1);
    	stops.finish();
	}
}
