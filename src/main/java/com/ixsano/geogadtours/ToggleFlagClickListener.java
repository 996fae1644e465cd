package com.ixsano.geogadtours;

import android.view.View;

class ToggleFlagClickListener implements View.OnClickListener {
	
	ToggleFlagClickListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(View v) {
		// The flag is flipped before the callback, so applyDescriptionState sees the new value.
		act.showDescription = !act.showDescription;
		act.applyDescriptionState();
	}
	
	private final TourStop act; 
	
} // end class ToggleFlagClickListener
