/*
 * Click handler that closes the owning TourStop by calling finish.
 */
package com.ixsano.geogadtours;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	
	FinishClickListener(TourStop act) {
		this.act = act;
	}
	
	@Override
	public void onClick(View v) {
		act.finish();
	}
	
	private final TourStop act; 
	
} // end class FinishClickListener
