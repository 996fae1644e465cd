/*
 * Each click on the attached view calls finish on the tour this listener was built with.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

class TourBackClickListener implements OnClickListener {
	final Tour tour;

	TourBackClickListener(Tour theTour) {
		tour = theTour;
	}
	@Override
	public void onClick(View v) {
		tour.finish();
	}

}
