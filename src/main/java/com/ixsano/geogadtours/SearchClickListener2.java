/*
 * Click handler that launches GetSearch with the string TourStops and the current display type.
 */
package com.ixsano.geogadtours;

import android.view.View;

class SearchClickListener2 implements View.OnClickListener
{
	final TourStops stops;
	SearchClickListener2(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(View v) {
		GetSearch.launchWithExtras(stops, "TourStops", stops.displayType);
	}
}
