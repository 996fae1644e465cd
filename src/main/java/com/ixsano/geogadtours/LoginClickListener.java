/*
 * Click listener that starts LoginCall from the Tour it holds, on any click.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

class LoginClickListener implements OnClickListener {
	final Tour tour;

	LoginClickListener(Tour theTour) {
		tour = theTour;
	}
	@Override
	public void onClick(View v) {
		LoginCall.launch(tour);
	}

}
