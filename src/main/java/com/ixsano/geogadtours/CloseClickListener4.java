/*
 * Click handler that closes the TourStops screen by calling finish on it.
 */
package com.ixsano.geogadtours;

import android.view.View;

class CloseClickListener4 implements View.OnClickListener
{
	final TourStops stops;

	CloseClickListener4(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(View v) {
		stops.finish();
	}
}
