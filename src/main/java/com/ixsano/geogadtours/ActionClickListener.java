package com.ixsano.geogadtours;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	ActionClickListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(View v) {
		// Opens the stop's page with its stop, custom tour and tour ids, -1 in the four middle
		// arguments, and its page info.
		act.appHelper.shareItem(act, act.tourStopId, act.customTourId, act.tourId, -1, -1, -1, -1, act.tourStopInfo);
	}
	
	private final TourStop act; 	

	
} // end class ActionClickListener
