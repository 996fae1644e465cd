/*
 * Each click calls tour.startPlayer, so a retry runs exactly the same path as a reload.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

class TourRetryClickListener2 implements OnClickListener {
	final Tour tour;

	TourRetryClickListener2(Tour theTour) {
		tour = theTour;
	}
	@Override
	public void onClick(View v) {
		tour.startPlayer();
	}

}
