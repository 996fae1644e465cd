package com.ixsano.geogadtours;

import android.view.View;

class ToggleFlagClickListener implements View.OnClickListener {
	
	ToggleFlagClickListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(View v) {
		// The flag is flipped before the callback, so onFlagToggled sees the new value.
		act.flag = !act.flag;
		act.onFlagToggled();
	}
	
	private final TourStop act; 
	
} // end class ToggleFlagClickListener
