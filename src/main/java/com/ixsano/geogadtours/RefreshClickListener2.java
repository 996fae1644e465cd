/*
 * Click handler that clears any showing alert dialog, starts the flip animation through stops, and
 * then shows the list header.
 */
package com.ixsano.geogadtours;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener
{
	final TourStops stops;
	RefreshClickListener2(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(View v) {
		if (stops.alertDialog != null && stops.alertDialog.isShowing())
			stops.alertDialog.dismiss();
		// first half of the flip animation, 0 to 90 degrees
		stops.animateFlip(1, 0.0F, 90.0F);
		stops.showListHeader();
	}
}
