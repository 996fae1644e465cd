/*
 * Each click on the attached view calls tour.startPlayer, the same action the retry listener
 * performs.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

class TourReloadClickListener2 implements OnClickListener {
	final Tour tour;

	TourReloadClickListener2(Tour theTour) {
		tour = theTour;
	}
	@Override
	public void onClick(View v) {
		tour.startPlayer();
	}
}
