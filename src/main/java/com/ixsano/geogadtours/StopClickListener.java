/*
 * Click handler that calls reload on the owning TourStop, like ReloadClickListener and
 * RetryClickListener.
 */
package com.ixsano.geogadtours;

import android.view.View;

class StopClickListener implements View.OnClickListener {
	
	StopClickListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(View v) {
		act.reload();
	}
	
	private final TourStop act; 
	
} // end class StopClickListener
