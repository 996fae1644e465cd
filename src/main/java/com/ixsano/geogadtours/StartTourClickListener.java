/*
 * Click handler that opens the stop at stopPosition in either Tour or CustomTour, depending on
 * tourType. All the other ids are passed as -1.
 */
package com.ixsano.geogadtours;

import android.view.View;

class StartTourClickListener implements View.OnClickListener {
	
	StartTourClickListener(TourStop act, String tourType, int stopPosition) {
		this.act = act;
		this.tourType = tourType;
		this.stopPosition = stopPosition;
	}

	public void onClick(View v) {
		// Only the exact string RegularTour opens Tour; any other value, including a different
		// case, opens CustomTour, and a null tourType throws. stopPosition goes in the fourth
		// argument for Tour and the third for CustomTour.
		if (tourType.equals("RegularTour")) {
			Tour.launch(act, -1, -1, stopPosition, null, false, act.getString(R.string.tour_stop_label), null);
		} else {
			CustomTour.launch(act, -1, stopPosition, -1, null, false, act.getString(R.string.tour_stop_label), null);
		}	
	}
	
	private final TourStop act;
	private final String tourType; 
	private final int stopPosition; 	

	
} // end class StartTourClickListener
