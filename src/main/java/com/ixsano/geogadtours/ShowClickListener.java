/*
 * Click handler that calls stops.returnToMap, whichever view was clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ShowClickListener implements View.OnClickListener
{
	final TourStops stops;
	ShowClickListener(TourStops stops) {
		this.stops = stops;
	}

    @Override
    public void onClick(View v) {
    	stops.returnToMap();
    }
}
