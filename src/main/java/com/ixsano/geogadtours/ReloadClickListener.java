/*
 * Click handler that calls reload on the owning TourStop; RetryClickListener and StopClickListener
 * do the same.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	
	ReloadClickListener(TourStop act) {
		this.act = act;
	}
	
	public void onClick(View v) {
		act.reload();
	}
	
	private final TourStop act; 
	
} // end class ReloadClickListener
